// Stand-in for Minecraft's NonNullList (not served here).
package net.minecraft.core;

import java.util.ArrayList;

public class NonNullList<E> extends ArrayList<E> {
}
