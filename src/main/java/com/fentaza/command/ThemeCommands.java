/*
 * Registers a client-side ae2theme command tree whose branches open the settings screen, list the
 * built-in themes, select a theme id, or reset to the default, all through the ThemeManager
 * singleton. The set and reset branches change the manager and then call save, so the choice is
 * persisted; list, set and the id suggestions read the builtins map, with "custom" handled as an
 * extra id that is not a key of that map.
 */
package com.fentaza.command;

import com.fentaza.gui.ThemeSettingsScreen;
import com.fentaza.theme.Theme;
import com.fentaza.theme.ThemeManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * {@code /ae2theme ...} — client-side command tree.
 * <pre>
 *   /ae2theme gui           open the AE2 GUI Themes settings screen
 *   /ae2theme list          list built-in themes
 *   /ae2theme set <id>      select a theme by id (or "custom")
 *   /ae2theme reset         back to Classic AE2
 * </pre>
 */
public final class ThemeCommands {

    private ThemeCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Suggestions are rebuilt on every request from the current builtins map, so no separate
        // id list has to be kept in step; "custom" is added last because it is not a key in that
        // map.
        SuggestionProvider<CommandSourceStack> ids = (ctx, builder) -> {
            for (String id : ThemeManager.get().getBuiltins().keySet()) {
                builder.suggest(id);
            }
            builder.suggest("custom");
            return builder.buildFuture();
        };

        dispatcher.register(Commands.m_82127_("ae2theme")
                .then(Commands.m_82127_("gui").executes(ctx -> {
                    // The screen is opened inside a runnable handed to the client instance instead
                    // of directly in the command callback; its parent is null, so the screen's
                    // Done button hands null back when closing.
                    Minecraft.m_91087_().m_6937_(() ->
                            Minecraft.m_91087_().m_91152_(new ThemeSettingsScreen(null)));
                    return 1;
                }))
                .then(Commands.m_82127_("list").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    src.m_288197_(() -> Component.m_237113_("AE2 themes:"), false);
                    for (Theme t : ThemeManager.get().getBuiltins().values()) {
                        // The active id is re-read for each theme; only the built-in whose id
                        // matches gets the marker, so when the active id is "custom" no line is
                        // marked, since the custom line never carries one.
                        String mark = t.id.equals(ThemeManager.get().getActiveThemeId()) ? " [*]" : "";
                        src.m_288197_(() -> Component.m_237113_(" - " + t.id + " (" + t.displayName + ")" + mark), false);
                    }
                    src.m_288197_(() -> Component.m_237113_(" - custom (your saved theme)"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests(ids)
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "id");
                                    ThemeManager mgr = ThemeManager.get();
                                    // Accepted ids are exactly the suggested ones, "custom" or a
                                    // builtins key; anything else is reported as unknown and
                                    // returns 0 without touching the active theme or the saved
                                    // file.
                                    if (!"custom".equals(id) && !mgr.getBuiltins().containsKey(id)) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Unknown theme: " + id));
                                        return 0;
                                    }
                                    // The id is set before saving so the written state already
                                    // contains the new selection.
                                    mgr.setActiveThemeId(id);
                                    mgr.save();
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("AE2 theme set to " + id), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("reset").executes(ctx -> {
                    ThemeManager.get().resetToDefault();
                    ThemeManager.get().save();
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("AE2 theme reset to Classic AE2"), false);
                    return 1;
                })));
    }
}
