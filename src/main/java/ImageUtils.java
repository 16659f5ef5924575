/*
 * Builds and transforms MIDP images as packed ARGB int arrays: solid fills, a fixed alpha applied
 * to a whole image, nearest-neighbour scaling and two-color gradients, plus an RGB blend and a
 * shadowed text helper. fillPixels and gradientPixels return row-major arrays that
 * createSolidImage and createGradientImage wrap with Image.createRGBImage, with alpha processing
 * on. Where a color argument has a top byte, that byte is read as a transparency rather than an
 * alpha: 0 gives an opaque pixel and 255 a fully transparent one.
 */
import javax.microedition.lcdui.Image;

public final class ImageUtils
{
  public static final int[] fillPixels(int width, int height, int color)
  {
    // Holds width times height entries in row-major order; there is no size check, so a zero
    // dimension gives an empty array.
    int[] pixels = new int[width * height];
    for (int index = 0; index < pixels.length; index++) {
      // Subtracting the top byte from 0xFF000000 turns the transparency into alpha: 0x00FF0000
      // becomes 0xFFFF0000, which is opaque, and 0x80FF0000 becomes 0x7FFF0000.
      pixels[index] = ((color & 0xFFFFFF) + (-16777216 - (color & 0xFF000000)));
    }
    return pixels;
  }
  
  public static final int[] applyAlpha(Image image, int transparency)
  {
    int width = image.getWidth();
    int height = image.getHeight();
    int[] pixels = new int[width * height];
    // Reads the whole image into one array, with scanlength equal to width so that rows lie back
    // to back.
    image.getRGB(pixels, 0, width, 0, 0, width, height);
    for (int index = 0; index < pixels.length; index++) {
      // Shift binds more loosely than minus, so this is (255 - transparency) << 24: transparency 0
      // gives alpha 0xFF and 255 gives alpha 0; each pixel's own alpha is dropped.
      pixels[index] = ((pixels[index] & 0xFFFFFF) | 255 - transparency << 24);
    }
    return pixels;
  }
  
  public static final Image createSolidImage(int width, int height, int color)
  {
    int[] pixels;
    return Image.createRGBImage(pixels = fillPixels(width, height, color), width, height, true);
  }
  
  /**
   * Nearest-neighbour scaling: two error-accumulator passes build rowMap and columnMap, which map
   * each output row or column to a source one, and the pixel pass then copies through both maps.
   */
  public static final Image scaleImage(Image image, int newWidth, int newHeight)
  {
    int width = image.getWidth();
    int height = image.getHeight();
    int[] source = new int[width * height];
    image.getRGB(source, 0, width, 0, 0, width, height);
    int[] rowMap = new int[newHeight];
    int[] columnMap = new int[newWidth];
    int sourceRow = 0;
    int targetRow = 0;
    int rowSourceError = 0;
    int rowTargetError = 0;
    // Steps run over the larger of the two sizes. Each step adds the source and target sizes to
    // their errors and advances a side once its error passes that count. Scaling 2 rows up to 4
    // gives rowMap [0, 0, 1, 1].
    int rowSteps = height > newHeight ? height : newHeight;
    for (int step = 0; step <= rowSteps; step++)
    {
      rowMap[targetRow] = sourceRow;
      rowSourceError += height;
      rowTargetError += newHeight;
      if (rowSourceError > rowSteps)
      {
        rowSourceError -= rowSteps;
        sourceRow++;
      }
      if (rowTargetError > rowSteps)
      {
        rowTargetError -= rowSteps;
        targetRow++;
      }
    }
    int sourceColumn = 0;
    int targetColumn = 0;
    int columnSourceError = 0;
    int columnTargetError = 0;
    int columnSteps = width > newWidth ? width : newWidth;
    for (int step = 0; step <= columnSteps; step++)
    {
      columnMap[targetColumn] = (short)sourceColumn;
      columnSourceError += width;
      columnTargetError += newWidth;
      if (columnSourceError > columnSteps)
      {
        columnSourceError -= columnSteps;
        sourceColumn++;
      }
      if (columnTargetError > columnSteps)
      {
        columnTargetError -= columnSteps;
        targetColumn++;
      }
    }
    int[] scaled = new int[newWidth * newHeight];
    int targetOffset = 0;
    int sourceOffset = 0;
    int previousRow = -1;
    for (int row = 0; row < newHeight; row++)
    {
      // previousRow starts at -1, so the first output row is always sampled and the copy branch
      // never reads before the start of scaled.
      if (previousRow != rowMap[row])
      {
        sourceOffset = rowMap[row] * width;
        for (int column = 0; column < newWidth; column++) {
          scaled[(targetOffset + column)] = source[(sourceOffset + columnMap[column])];
        }
      }
      else
      {
        // same source row as before: repeat the previous output row
        System.arraycopy(scaled, targetOffset - newWidth, scaled, targetOffset, newWidth);
      }
      previousRow = rowMap[row];
      targetOffset += newWidth;
    }
    Image scaledImage;
    // Alpha processing is on, so the source pixels' transparency is carried into the scaled image.
    return scaledImage = Image.createRGBImage(scaled, newWidth, newHeight, true);
  }
  
  public static void drawShadowText(Painter painter, String text, int x, int y, int color, int shadowColor, int anchor)
  {
    // The shadow is drawn first, one pixel right and down, so that the main text drawn after it
    // stays on top.
    painter.setColor(shadowColor);
    painter.drawString(text, x + 1, y + 1, anchor);
    painter.setColor(color);
    painter.drawString(text, x, y, anchor);
  }
  
  public static final int[] gradientPixels(int width, int height, int startColor, int endColor, int direction)
  {
    int size = width * height;
    int[] pixels = new int[size];
    int startRed = startColor >> 16 & 0xFF;
    int startGreen = startColor >> 8 & 0xFF;
    int startBlue = startColor & 0xFF;
    int endRed = endColor >> 16 & 0xFF;
    int endGreen = endColor >> 8 & 0xFF;
    int endBlue = endColor & 0xFF;
    // As in fillPixels, the top byte of each color is a transparency, and it is turned into alpha
    // here before interpolation.
    int startAlpha = 255 - (startColor >>> 24);
    int endAlpha = 255 - (endColor >>> 24);
    // A low nibble of 0 in direction varies the color along x; any other value varies it along y.
    if ((direction & 0xF) == 0)
    {
      float step = 1.0F / width;
      for (int x = 0; x < width; x++)
      {
        // position is x/width and stays below 1, so fraction equals position and the last column
        // stops short of endColor: width 4 gives fractions 0, 0.25, 0.5 and 0.75. Channels are
        // truncated, not rounded.
        float position = x * step;
        float fraction = position - (int)position;
        int color = (int)(startRed * (1.0F - fraction) + endRed * fraction) << 16 | (int)(startGreen * (1.0F - fraction) + endGreen * fraction) << 8 | (int)(startBlue * (1.0F - fraction) + endBlue * fraction) | (int)(startAlpha * (1.0F - fraction) + endAlpha * fraction) << 24;
        for (int y = 0; y < height; y++) {
          pixels[(x + y * width)] = color;
        }
      }
    }
    else
    {
      float step = 1.0F / height;
      for (int y = 0; y < height; y++)
      {
        float position = y * step;
        float fraction = position - (int)position;
        int color = (int)(startRed * (1.0F - fraction) + endRed * fraction) << 16 | (int)(startGreen * (1.0F - fraction) + endGreen * fraction) << 8 | (int)(startBlue * (1.0F - fraction) + endBlue * fraction) | (int)(startAlpha * (1.0F - fraction) + endAlpha * fraction) << 24;
        int rowOffset = y * width;
        for (int x = 0; x < width; x++) {
          pixels[(x + rowOffset)] = color;
        }
      }
    }
    return pixels;
  }
  
  public static final Image createGradientImage(int width, int height, int startColor, int endColor, int direction)
  {
    int[] pixels;
    Image gradientImage;
    return gradientImage = Image.createRGBImage(pixels = gradientPixels(width, height, startColor, endColor, direction), width, height, true);
  }
  
  public static int blendColor(int fromColor, int toColor, int steps, int step)
  {
    int fromRed = fromColor >> 16 & 0xFF;
    int fromGreen = fromColor >> 8 & 0xFF;
    int fromBlue = fromColor & 0xFF;
    int toRed = toColor >> 16 & 0xFF;
    int toGreen = toColor >> 8 & 0xFF;
    int toBlue = toColor & 0xFF;
    // Only RGB is blended, so the result has a zero top byte. fraction is the part of step/steps
    // after the whole number: steps 4 with step 1 gives 0.25, while step 4 gives 1.0, so fraction
    // 0, which returns fromColor.
    float stepSize = 1.0F / steps;
    float position = step * stepSize;
    int whole = (int)position;
    float fraction = position - whole;
    return (int)(fromRed * (1.0F - fraction) + toRed * fraction) << 16 | (int)(fromGreen * (1.0F - fraction) + toGreen * fraction) << 8 | (int)(fromBlue * (1.0F - fraction) + toBlue * fraction);
  }
}
