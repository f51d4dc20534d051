import javax.microedition.lcdui.Image;

/**
 * Image helpers shared by the canvases.
 */
final class CommanFunctions {
	/**
	 * Returns a new image of exactly width x height, each pixel taken from the nearest source
	 * pixel, alpha kept.
	 */
	static Image scale(final Image source, final int width, final int height) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		int sourcePixels[] = new int[sourceWidth * sourceHeight];
		source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int pixels[] = new int[width * height];
		for (int y = 0; y < height; y++) {
			int row = (y * sourceHeight / height) * sourceWidth;
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = sourcePixels[row + x * sourceWidth / width];
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
}
