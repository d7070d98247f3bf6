// Stand-in of Minecraft (see README).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.*;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** Draws into a BufferedImage, through the current pose and inside the scissor (screen pixels). */
public class GuiGraphics {
    private final BufferedImage target;
    private final PoseStack pose = new PoseStack();
    private Rectangle scissor;

    public GuiGraphics(BufferedImage target) { this.target = target; }
    public int guiWidth() { return target.getWidth(); }
    public PoseStack pose() { return pose; }
    /**
     * One rectangle, not the game's stack: disableScissor drops it, so nested scissors are lost.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissor = new Rectangle(x1, y1, x2 - x1, y2 - y1); }
    public void disableScissor() { scissor = null; }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        var g = graphics();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    /**
     * texW and texH are ignored; u and v index the uploaded image's pixels directly.
     */
    public void blit(ResourceLocation id, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        var texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        if (texture == null || texture.uploaded() == null) return;
        var g = graphics();
        g.drawImage(texture.uploaded(), x, y, x + w, y + h, (int) u, (int) v, (int) u + uw, (int) v + vh, null);
        g.dispose();
    }

    private Graphics2D graphics() {
        var g = target.createGraphics();
        if (scissor != null) g.setClip(scissor);
        var m = pose.pose();
        g.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g;
    }
}
