// Stand-in of Minecraft (see README).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.awt.image.BufferedImage;

public class DynamicTexture {
    private final NativeImage pixels;
    private BufferedImage uploaded;

    public DynamicTexture(int width, int height, boolean clear) { pixels = new NativeImage(width, height, clear); }
    public NativeImage getPixels() { return pixels; }
    /** Stand-in of the GPU's copy: what upload() last sent, as ARGB. */
    public BufferedImage uploaded() { return uploaded; }

    /**
     * Copies the pixels into an ARGB image rather than sending them to the GPU.
     */
    public void upload() {
        uploaded = new BufferedImage(pixels.getWidth(), pixels.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < pixels.getHeight(); y++) for (int x = 0; x < pixels.getWidth(); x++) {
            int abgr = pixels.getPixelRGBA(x, y);
            uploaded.setRGB(x, y, abgr & 0xff00ff00 | abgr >> 16 & 0xff | (abgr & 0xff) << 16);
        }
    }
}
