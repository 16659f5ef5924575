/*
 * Drives an animated bar display with falling peak markers. Each entry of rows holds a bar's
 * height, its peak marker height and a peak fall counter. applyConfig turns the style model set by
 * setModel into three images (column background, bar and bottom mirror) and into the bar spacing,
 * using getWidth and getHeight. advance fills the bars with random heights, while resetRows and
 * tick empty them and let the peaks drop. paint draws every bar from the current rows, and
 * isStopped and isFinished report how far a reset has got.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Animated bar display with falling peak markers.
 */
public final class Analyzer extends Widget implements Scrollable {

    /** Bar values: [height, peak, peak fall step] for each bar */
    private int[][] rows = new int[18][3];

    /** Random number generator for bar heights */
    private Random random = new Random(System.currentTimeMillis());

    /** Alpha for color 1 */
    private int alpha1 = 255;

    /** Alpha for color 2 */
    private int alpha2 = 0;

    /** Alpha for color 3 */
    private int alpha3 = 0;

    /** Height of bottom mirror section */
    private int bottomOffset = 0;

    /** Background image */
    private Image image1 = null;

    /** Bar image */
    private Image image2 = null;

    /** Bottom mirror image */
    private Image image3 = null;

    /** Clip region for background */
    private ImageRegion clip1 = null;

    /** Clip region for bars */
    private ImageRegion clip2 = null;

    /** Clip region for mirror */
    private ImageRegion clip3 = null;

    /** Peak fall acceleration */
    private float speed = 1.2F;

    /** Width of each bar */
    private int rowWidth = 2;

    /** Horizontal distance from one bar to the next */
    private int rowStep = 0;

    /** Style model */
    private SkinStyle model = null;

    /** Whether all peaks have fallen onto their bars */
    private boolean ready = false;

    /** Whether the bars were reset and not advanced since */
    private boolean paused = false;

    /** Draw mode; 1 disables drawing */
    private int mode = 0;

    /**
     * Create an analyzer with a name.
     */
    public Analyzer(String name) {
        setName(name);
    }

    /**
     * Nothing to reset for this layer.
     */
    public final void reset() {
    }

    /**
     * Check whether all peaks have fallen.
     */
    public final boolean isFinished() {
        // Set only by tick, when no peak stayed above its bar. resetRows clears it, and advance
        // leaves it unchanged.
        return ready;
    }

    /**
     * Get the style model.
     */
    public final SkinStyle getModel() {
        return model;
    }

    /**
     * Apply style model configuration.
     */
    public final void applyConfig() {
        // With no model, only the fallback bar count, spacing and starting peaks at the end of
        // this method are set.
        if (model != null) {
            if (model.params != null) {
                // params is read at indexes 0 to 3: bar count, bar width, draw mode and mirror
                // height. A non-positive count sets rows to null, and the end of this method
                // replaces it with 18 bars.
                if (model.params[0] > 0) {
                    rows = new int[model.params[0]][3];
                } else {
                    rows = null;
                }
                // The default width of 5 applies only when params is present; otherwise the field
                // keeps its initial width of 2.
                if (model.params[1] > 0) {
                    rowWidth = model.params[1];
                } else {
                    rowWidth = 5;
                }
                // Mode 1 stops colors from being turned into images here and skips all bar drawing
                // in paint.
                mode = model.params[2];
                if (model.params[3] > 0) {
                    bottomOffset = model.params[3];
                } else {
                    bottomOffset = 0;
                }
            }

            // Load images from style model
            if (model.images != null) {
                if (model.images[0] != null) {
                    image1 = model.images[0].getImage();
                    clip1 = model.images[0].getRegion();
                    alpha1 = model.images[0].getAlpha();
                }
                if (model.images.length > 1 && model.images[1] != null) {
                    image2 = model.images[1].getImage();
                    clip2 = model.images[1].getRegion();
                    alpha2 = model.images[1].getAlpha();
                }
                if (model.images.length > 2 && model.images[2] != null) {
                    image3 = model.images[2].getImage();
                    clip3 = model.images[2].getRegion();
                    alpha3 = model.images[2].getAlpha();
                }
            }

            // Generate or modify images based on colors
            if (image1 == null) {
                // Each colors entry is read as start color, end color, gradient type and alpha, in
                // that order.
                if (model.colors != null && model.colors[0] != null) {
                    int color1 = model.colors[0][0];
                    int color2 = model.colors[0][1];
                    alpha1 = model.colors[0][3];

                    if (mode != 1) {
                        // An alpha of 0 to 255 is OR-ed into the top byte of both colors; for
                        // example alpha 0x80 with 0x00FF0000 gives 0x80FF0000. Any other alpha is
                        // replaced by the top byte of the first color.
                        if (alpha1 >= 0 && alpha1 < 256) {
                            color1 |= alpha1 << 24;
                            color2 |= alpha1 << 24;
                        } else {
                            alpha1 = color1 >>> 24;
                        }

                        // Differing colors give a vertical gradient, type 1, that fills the bar
                        // area. Equal colors that are opaque give no image, and paint skips any
                        // image whose alpha is 255 anyway.
                        if (color1 != color2) {
                            // Gradient fill
                            image1 = Image.createRGBImage(
                                    ImageUtils.gradientPixels(rowWidth, getHeight() - bottomOffset, color2, color1, 1),
                                    rowWidth, getHeight() - bottomOffset, true);
                        } else if (alpha1 != 255) {
                            // Solid color fill
                            image1 = ImageUtils.createSolidImage(rowWidth, getHeight() - bottomOffset, color1);
                        }
                    }
                }
            } else if (alpha1 >= 0 && alpha1 < 255) {
                // Apply alpha to existing image
                if (clip1 != null) {
                    // The region is cut into its own image first, so the alpha is applied to that
                    // region only. Clearing the clip afterwards stops paint from cropping the
                    // already cropped image a second time.
                    Image clipped = image1;
                    int cx = clip1.getX();
                    int cy = clip1.getY();
                    int cw = clip1.getWidth();
                    int ch = clip1.getHeight();
                    image1 = Image.createImage(clipped, cx, cy, cw, ch, 0);
                    clip1 = null;
                }
                int[] pixels = ImageUtils.applyAlpha(image1, alpha1);
                int w = image1.getWidth();
                int h = image1.getHeight();
                image1 = null;
                image1 = Image.createRGBImage(pixels, w, h, true);
            }

            // Similar for image2 (bar color)
            if (image2 == null) {
                if (model.colors != null && model.colors.length > 1 && model.colors[1] != null) {
                    int color1 = model.colors[1][0];
                    int color2 = model.colors[1][1];
                    int gradientType = model.colors[1][2];
                    alpha2 = model.colors[1][3];

                    if (mode != 1) {
                        if (alpha2 >= 0 && alpha2 < 256) {
                            color1 |= alpha2 << 24;
                            color2 |= alpha2 << 24;
                        } else {
                            alpha2 = color1 >>> 24;
                        }

                        // Gradient types of 2 or more, or equal colors, take the solid fill path
                        // below instead.
                        if (color1 != color2 && gradientType < 2) {
                            image2 = Image.createRGBImage(
                                    ImageUtils.gradientPixels(rowWidth, getHeight() - bottomOffset, color2, color1, gradientType),
                                    rowWidth, getHeight() - bottomOffset, true);
                        } else if (alpha2 != 255) {
                            // Fill with color1, then paint the top rows with color2
                            int[] pixels = ImageUtils.fillPixels(rowWidth, getHeight() - bottomOffset, color1);
                            if (color2 != color1) {
                                // rowWidth >> 1 full rows from the top, the same height paint uses
                                // for the peak marker; for width 5 that is 5 * 2 = 10 pixels.
                                // Their alpha byte becomes 255 minus color2's alpha, so alpha 0x80
                                // turns into 0x7F.
                                int halfSize = rowWidth * (rowWidth >> 1);
                                for (int i = 0; i < halfSize; i++) {
                                    pixels[i] = color2 & 0xffffff | -16777216 - (color2 & 0xff000000);
                                }
                            }
                            // With alpha2 of 0 the image is built without alpha processing, so
                            // MIDP draws every pixel opaque.
                            image2 = Image.createRGBImage(pixels, rowWidth, getHeight() - bottomOffset, alpha2 > 0);
                        }
                    }
                }
            } else if (alpha2 >= 0 && alpha2 < 255) {
                if (clip2 != null) {
                    Image clipped = image2;
                    int cx = clip2.getX();
                    int cy = clip2.getY();
                    int cw = clip2.getWidth();
                    int ch = clip2.getHeight();
                    image2 = Image.createImage(clipped, cx, cy, cw, ch, 0);
                    clip2 = null;
                }
                int[] pixels = ImageUtils.applyAlpha(image2, alpha2);
                int w = image2.getWidth();
                int h = image2.getHeight();
                image2 = null;
                image2 = Image.createRGBImage(pixels, w, h, true);
            }

            // Similar for image3 (mirror effect)
            if (bottomOffset > 0) {
                if (image3 == null) {
                    if (model.colors != null && model.colors.length > 2 && model.colors[2] != null) {
                        int color1 = model.colors[2][0];
                        int color2 = model.colors[2][1];
                        int gradientType = model.colors[2][2];
                        alpha3 = model.colors[2][3];

                        if (mode != 1) {
                            if (alpha3 >= 0 && alpha3 < 256) {
                                color1 |= alpha3 << 24;
                                color2 |= alpha3 << 24;
                            } else {
                                alpha3 = color1 >>> 24;
                            }

                            if (color1 != color2 && gradientType < 2) {
                                image3 = Image.createRGBImage(
                                        ImageUtils.gradientPixels(rowWidth, bottomOffset, color2, color1, gradientType),
                                        rowWidth, bottomOffset, true);
                            } else if (alpha3 != 255) {
                                int[] pixels = ImageUtils.fillPixels(rowWidth, bottomOffset, color1);
                                if (color2 != color1) {
                                    int halfSize = rowWidth * (rowWidth >> 1);
                                    for (int i = 0; i < halfSize; i++) {
                                        pixels[i] = color2 & 0xffffff | -16777216 - (color2 & 0xff000000);
                                    }
                                }
                                image3 = Image.createRGBImage(pixels, rowWidth, bottomOffset, alpha3 > 0);
                            }
                        }
                    }
                } else if (alpha3 >= 0 && alpha3 < 255) {
                    if (clip3 != null) {
                        Image clipped = image3;
                        int cx = clip3.getX();
                        int cy = clip3.getY();
                        int cw = clip3.getWidth();
                        int ch = clip3.getHeight();
                        image3 = Image.createImage(clipped, cx, cy, cw, ch, 0);
                        clip3 = null;
                    }
                    int[] pixels = ImageUtils.applyAlpha(image3, alpha3);
                    int w = image3.getWidth();
                    int h = image3.getHeight();
                    image3 = null;
                    image3 = Image.createRGBImage(pixels, w, h, true);
                }
            }
        }

        // Initialize rows if not set
        if (rows == null) {
            rows = new int[18][3];
        }

        // Calculate row step
        rowStep = rowWidth * rows.length;
        // Bar width plus the spare width per gap, rounded up, since (x + n - 2)/(n - 1) is a
        // ceiling division. For example width 176, 18 bars of 5: 5 + (176 - 90 + 16)/17 = 11. A
        // single bar has no gap and keeps the step of its own width.
        if (rows.length > 1)
            rowStep = rowWidth + (getWidth() - rowStep + rows.length - 2) / (rows.length - 1);

        // Initialize peak positions
        for (int i = 0; i < rows.length; i++) {
            // Every peak starts at the marker's own height, rowWidth >> 1, which is also the value
            // tick returns a landed peak to.
            rows[i][1] = rowWidth >> 1;
        }
    }

    /**
     * Set the style model for this analyzer.
     */
    public final void setModel(SkinStyle model) {
        this.model = model;
    }

    /**
     * Paint the bars.
     */
    protected final void paint(Painter g) {
        super.paint(g);

        // Save original clip
        int originalClipX = g.getClipX();
        // Each clipRect below intersects the current clip, so this saved clip is restored after
        // every image to keep bars from clipping one another.
        int originalClipY = g.getClipY();
        int originalClipW = g.getClipWidth();
        int originalClipH = g.getClipHeight();

        int rowX;
        int topOffset;

        // Handle transparency
        if (getBackColor() >>> 24 != 255) {
            // A back color whose alpha byte is not 255 moves the drawing by one pixel.
            topOffset = 1;
            rowX = 1;
        } else {
            topOffset = 0;
            rowX = 0;
        }

        if (mode != 1) {
            // Local copies let paint crop images without changing the fields. An image with alpha
            // 255 is not drawn at all. Others are cropped on every paint if applyConfig left their
            // region in place.
            Image bg = image1;
            Image scrollImg = image2;
            Image mirrorImg = image3;

            // Apply clips to images if needed
            if (alpha1 != 255 && bg != null) {
                if (clip1 != null) {
                    bg = Image.createImage(bg, clip1.getX(), clip1.getY(), clip1.getWidth(), clip1.getHeight(), 0);
                }
            } else {
                bg = null;
            }
            if (alpha2 != 255 && scrollImg != null) {
                if (clip2 != null) {
                    scrollImg = Image.createImage(scrollImg, clip2.getX(), clip2.getY(), clip2.getWidth(), clip2.getHeight(), 0);
                }
            } else {
                scrollImg = null;
            }
            if (bottomOffset > 0 && alpha3 != 255 && mirrorImg != null) {
                if (clip3 != null) {
                    mirrorImg = Image.createImage(mirrorImg, clip3.getX(), clip3.getY(), clip3.getWidth(), clip3.getHeight(), 0);
                }
            } else {
                mirrorImg = null;
            }

            // Draw each bar
            for (int i = 0; i < rows.length; i++) {
                // Background
                if (bg != null) {
                    g.drawImage(bg, rowX, topOffset, 0);
                }

                // Bar image (from bottom)
                int bottom = getHeight() - rows[i][0] - topOffset - bottomOffset;
                if (scrollImg != null) {
                    g.clipRect(rowX, bottom, rowWidth, rows[i][0]);
                    g.drawImage(scrollImg, rowX, topOffset, 0);
                    g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);

                    // Peak marker
                    bottom = getHeight() - rows[i][1] - topOffset - bottomOffset;
                    // The marker clip is rowWidth >> 1 tall at the peak, and the image is drawn
                    // with its top there, so the marker shows the image's top rows, the ones the
                    // solid fill path paints with the second color.
                    g.clipRect(rowX, bottom, rowWidth, rowWidth >> 1);
                    g.drawImage(scrollImg, rowX, bottom, 0);
                    g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
                }

                // Mirror image (bottom section)
                if (mirrorImg != null) {
                    // The mirror grows downward from just below the bar area. Its height is the
                    // bar height scaled into the mirror: bar 30, mirror 20 and bar area 80 give 30
                    // * 20 / 80 = 7.
                    bottom = getHeight() - bottomOffset + 1;
                    int height = rows[i][0] * bottomOffset / (getHeight() - bottomOffset);
                    g.clipRect(rowX, bottom, rowWidth, height);
                    g.drawImage(mirrorImg, rowX, bottom, 0);
                    g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);

                    // The mirrored peak sits at the peak height scaled the same way, measured
                    // downward from the mirror's top.
                    g.clipRect(rowX, bottom + rows[i][1] * bottomOffset / (getHeight() - bottomOffset), rowWidth, rowWidth >> 1);
                    g.drawImage(mirrorImg, rowX, bottom, 0);
                    g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
                }

                rowX += rowStep;
            }
        }
    }

    /**
     * Reset all bar heights for a new animation cycle.
     */
    public final void resetRows() {
        // Only heights are zeroed, so peaks stay where they were and fall back through later tick
        // calls. paused stays true until the next advance.
        for (int i = 0; i < rows.length; i++) {
            rows[i][0] = 0;  // Current height
        }
        paused = true;
        ready = false;
    }

    /**
     * Advance to next frame with random height adjustments.
     */
    public final void advance() {
        paused = false;
        // step is the bar area height, and maxHeight, one eighth of it, is the largest change
        // allowed between neighboring bars and below a peak. A step of 80 gives 10.
        int step = getHeight() - bottomOffset;
        int maxHeight = step >> 3;

        // First bar
        rows[0][0] = Math.abs(random.nextInt()) % (step - 2);
        if (rows[0][1] - rows[0][0] > maxHeight) {
            rows[0][0] = rows[0][1] - maxHeight;
        }
        int total = rows[0][0];
        // The peak falls by speed times the counter, which is then incremented. Compound
        // assignment truncates to int, so a peak at 50 goes to 50, then 48 (48.8), then 45 (45.6).
        rows[0][1] -= speed * rows[0][2]++;
        // Once the bar reaches the peak, the peak rides on the bar and its fall restarts from a
        // counter of 0.
        if (rows[0][1] < rows[0][0]) {
            rows[0][1] = rows[0][0];
            rows[0][2] = 0;
        }

        // Remaining bars
        for (int i = 1; i < rows.length; i++) {
            // Each bar is random below the average of the bars before it, so heights tend to fall
            // from left to right. A total of 60 over 2 bars allows 0 to 29, and an average of 0
            // forces height 0.
            int avg = total / i;
            rows[i][0] = 0;
            if (avg > 0) {
                rows[i][0] = Math.abs(random.nextInt()) % avg;
            }
            // Smooth transition between bars
            if (rows[i - 1][0] - rows[i][0] > maxHeight) {
                rows[i][0] = rows[i - 1][0] - maxHeight;
            } else if (rows[i][0] - rows[i - 1][0] > maxHeight) {
                rows[i][0] = rows[i - 1][0] + maxHeight;
            }
            if (rows[i][1] - rows[i][0] > maxHeight) {
                rows[i][0] = rows[i][1] - maxHeight;
            }
            // The adjusted height is what enters the running total for the next bar's average.
            total += rows[i][0];
            rows[i][1] -= speed * rows[i][2]++;
            if (rows[i][1] < rows[i][0]) {
                rows[i][1] = rows[i][0];
                rows[i][2] = 0;
            }
        }
    }

    /**
     * Check whether the bars were reset and not advanced since.
     */
    public final boolean isStopped() {
        // True from resetRows until the next advance.
        return paused;
    }

    /**
     * Let the peaks fall; ready once every peak reached its bar.
     */
    public final void tick() {
        // ready stays true only if no peak remains above its bar after this fall step. A peak at
        // or below its bar is put back to the marker height, not onto the bar. Counters are never
        // reset here, so peaks keep speeding up across ticks until advance catches them.
        ready = true;
        for (int i = 0; i < rows.length; i++) {
            rows[i][1] -= speed * rows[i][2]++;
            if (rows[i][1] > rows[i][0]) {
                ready = false;
            } else {
                rows[i][1] = rowWidth >> 1;
            }
        }
    }
}
