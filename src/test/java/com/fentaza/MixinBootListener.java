package com.fentaza;

import net.minecraftforge.fml.loading.MixinLaunch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Boots the Mixin launch once, before any test class (and so any Minecraft class) loads. */
public class MixinBootListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            MixinLaunch.boot();
        } catch (Exception e) {
            throw new IllegalStateException("mixin launch failed", e);
        }
    }
}
