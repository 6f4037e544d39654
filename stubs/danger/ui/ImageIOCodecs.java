// Stand-in for the device's PNG and JPEG codecs: hands on to javax.imageio.
package danger.ui;

import danger.system.Hardware;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * The image codecs, over javax.imageio. Install with
 * {@code ImageCodec.installPNGImpl(new ImageIOCodecs.PNG())} and
 * {@code ImageCodec.installJPEGImpl(new ImageIOCodecs.JPEG())}.
 */
public final class ImageIOCodecs
{
	private ImageIOCodecs()
	{
	}

	/**
	 * Decodes PNG data with javax.imageio into a Bitmap in the screen's color space (from Hardware
	 * before installScreen). An image with transparent pixels (alpha below 0x80) gets a transparent
	 * color that no opaque pixel has.
	 */
	public static class PNG extends PNGCodecImpl
	{
		Bitmap decode(byte[] data, int start, int end)
		{
			BufferedImage img = read(data, start, end);
			if (img == null)
			{
				return null;
			}
			return toBitmap(img);
		}

		static BufferedImage read(byte[] data, int start, int end)
		{
			try
			{
				return ImageIO.read(new ByteArrayInputStream(data, start, end - start));
			}
			catch (IOException e)
			{
				return null;
			}
		}

		/**
		 * The image as a bitmap in the screen's color space, keeping transparency as a color key.
		 */
		static Bitmap toBitmap(BufferedImage img)
		{
			int w = img.getWidth(), h = img.getHeight();
			int cs = Screen.getColorSpace();
			if (cs == ColorSpace.kNone)
			{
				cs = Hardware.getScreenColorSpace();
			}
			int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
			Bitmap bm = new Bitmap(null, w, h, cs, -1);
			boolean clear = false;
			int[] opaque = new int[argb.length];
			for (int i = 0; i < argb.length; i++)
			{
				clear |= (argb[i] >>> 24) < 0x80;
				opaque[i] = argb[i] | 0xff000000;
			}
			bm.setARGB(0, 0, w, h, opaque, 0, w);
			if (clear)
			{
				int key = freeColor(bm, cs);
				if (key != -1)
				{
					bm.setTransparentColor(key);
					bm.setARGB(0, 0, w, h, argb, 0, w);
				}
			}
			return bm;
		}

		/**
		 * A color whose stored form no pixel of bm has, or -1 if every stored color is used.
		 */
		private static int freeColor(Bitmap bm, int cs)
		{
			int w = bm.getWidth(), h = bm.getHeight();
			int[] stored = new int[w * h];
			bm.getARGB(0, 0, w, h, stored, 0, w);
			java.util.HashSet<Integer> used = new java.util.HashSet<Integer>();
			for (int c : stored)
			{
				used.add(c & 0xffffff);
			}
			Bitmap probe = new Bitmap(null, 1, 1, cs, -1);
			int[] one = new int[1];
			// magenta first, then colors spread over the cube
			for (int i = 0; i < 4096; i++)
			{
				int candidate = (i == 0) ? 0xff00ff : (i * 0x00f3a5d7) & 0xffffff;
				one[0] = 0xff000000 | candidate;
				probe.setARGB(0, 0, 1, 1, one, 0, 1);
				probe.getARGB(0, 0, 1, 1, one, 0, 1);
				if (!used.contains(one[0] & 0xffffff))
				{
					return candidate;
				}
			}
			return -1;
		}
	}

	/**
	 * Decodes JPEG data into a Bitmap in the screen's color space and encodes a Bitmap as JPEG.
	 */
	public static class JPEG extends JPEGCodecImpl
	{
		/**
		 * Encodes bitmap at quality (0..100) into buf; returns the bytes written, or 0 if the result
		 * does not fit.
		 */
		int encode(Bitmap bitmap, byte[] buf, int quality)
		{
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] px = new int[w * h];
			bitmap.getARGB(0, 0, w, h, px, 0, w);
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, w, h, px, 0, w);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
			{
				writer.setOutput(ios);
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
				writer.write(null, new IIOImage(img, null, null), param);
			}
			catch (IOException e)
			{
				return 0;
			}
			finally
			{
				writer.dispose();
			}
			byte[] data = out.toByteArray();
			if (data.length > buf.length)
			{
				return 0;
			}
			System.arraycopy(data, 0, buf, 0, data.length);
			return data.length;
		}

		Bitmap decode(byte[] buf, int offset, int end)
		{
			BufferedImage img = PNG.read(buf, offset, end);
			if (img == null)
			{
				return null;
			}
			return PNG.toBitmap(img);
		}
	}
}
