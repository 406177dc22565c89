/*
 * Checks SpaceUtils' image and helper code: decoding an image Uri to icon width, choosing the
 * sample size, finding the dominant colour, cropping a padded icon back out, sorting a map by
 * value and reading the SS version property.
 */
package com.lorvadex.android.ssm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpaceUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void decodedImageFitsTheIconBoxKeepingItsAspect() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The expected width scales with the screen density, so the test reads the density instead
		// of fixing a pixel count.
		float density = context.getResources().getDisplayMetrics().density;
		Bitmap source = Bitmap.createBitmap(960, 480, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.PNG, 100, png);
		File file = folder.newFile("image.png");
		Files.write(file.toPath(), png.toByteArray());
		Bitmap decoded = SpaceUtils.decodeBitmapUri(context, Uri.fromFile(file));
		int width = (int) (SpaceUtils.BASE_ICON_WIDTH * density);
		assertEquals(width, decoded.getWidth());
		// A 960 by 480 source is 2 to 1, so the decoded height is half the icon width.
		assertEquals(width / 2, decoded.getHeight());
		assertEquals(Color.BLUE, decoded.getPixel(10, 10));
		// A file that does not exist gives null, not an exception.
		assertNull(SpaceUtils.decodeBitmapUri(context, Uri.fromFile(new File(folder.getRoot(), "missing.png"))));

		// each stream opened for a content Uri is closed again
		int[] open = {0};
		// A one-element array holds the count because the lambda and the anonymous stream can't
		// change a local int; it ends at 0 only if every open was matched by a close.
		Uri content = Uri.parse("content://images/image.png");
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(content, () -> {
			open[0]++;
			return new ByteArrayInputStream(png.toByteArray()) {
				@Override
				public void close() {
					open[0]--;
				}
			};
		});
		assertEquals(width, SpaceUtils.decodeBitmapUri(context, content).getWidth());
		assertEquals(0, open[0]);
	}

	@Test
	public void inSampleSizeFromWidth() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 1920;
		// 1920 wide for a 192 target gives 10; 250 gives 1, so 1.3 times the target is not raised
		// to 2; 100, narrower than the target, still gives 1.
		assertEquals(10, SpaceUtils.calculateInSampleSize(options, 192));
		options.outWidth = 250;
		assertEquals(1, SpaceUtils.calculateInSampleSize(options, 192));
		options.outWidth = 100;
		assertEquals(1, SpaceUtils.calculateInSampleSize(options, 192));
	}

	@Test
	public void dominantColorSkipsGray() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		// An all-gray bitmap has no colour to pick and gives -1.
		assertEquals(-1, SpaceUtils.getDominantColor(bitmap));
		bitmap.setPixel(0, 0, Color.RED);
		bitmap.setPixel(0, 1, Color.RED);
		bitmap.setPixel(0, 2, Color.GREEN);
		// Two red pixels beat one green; the thirteen gray ones are not counted.
		assertEquals(Color.RED, SpaceUtils.getDominantColor(bitmap));
	}

	@Test
	public void cropPaddedSpaceKeepsTheCentre() {
		Bitmap padded = Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888);
		padded.setPixel(44, 44, Color.RED);
		Bitmap cropped = SpaceUtils.cropPaddedSpace(padded);
		// A 280 square loses a 44 pixel margin on each side, 280 - 2 x 44 = 192, so the pixel at
		// 44,44 becomes the crop's corner.
		assertEquals(192, cropped.getWidth());
		assertEquals(192, cropped.getHeight());
		assertEquals(Color.RED, cropped.getPixel(0, 0));
		assertNull(SpaceUtils.cropPaddedSpace(null));
	}

	@Test
	public void sortByValueDescending() {
		Map<String, Integer> map = new HashMap<>();
		map.put("one", 1);
		map.put("three", 3);
		map.put("two", 2);
		assertEquals(Arrays.asList("three", "two", "one"), new ArrayList<>(SpaceUtils.sortByValue(map).keySet()));
	}

	@Test
	public void ssVersionFromItsProperty() {
		// With the property unset, SpaceUtils falls back to "Unknown Version", unlike
		// SpacesManager.getSsVersion, which gives an empty string.
		assertEquals("Unknown Version", SpaceUtils.getSsVersion());
		ShadowSystemProperties.override("persist.sys.ss_version", "2.1");
		assertEquals("2.1", SpaceUtils.getSsVersion());
	}
}
