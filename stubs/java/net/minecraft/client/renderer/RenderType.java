// Stand-in for Minecraft's RenderType (not served here): a named render type.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType GUI_OVERLAY = new RenderType();

    /** guiOverlay. */
    public static RenderType m_286086_() {
        return GUI_OVERLAY;
    }
}
