/*
 * Shows a cross-promo banner image and then reports it shown. The image comes from CrossPromo's
 * cached file for bannerId when one exists, and otherwise is fetched from assetUrl with Picasso.
 */
package chin.chin.adlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;

public class InterstitialActivity extends AdActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because AdActivity.onCreate looks up the countdown, close button and layout
		// views in this layout.
		setContentView(R.layout.activity_interstitial);
        super.onCreate(savedInstanceState);

        loadImage();
        // Runs even when the base setup or loadImage failed and asked to finish.
        CrossPromo.notifyShown(placement, bannerId);
	}

    public void loadImage() {
        Logger.debug("CrossPromo", "interstitialActivity:load");

        try {
            ImageView imageView = (ImageView) findViewById(R.id.ad_image);

            String assetPath = CrossPromo.getAssetPath(bannerId);
            Logger.debug("CrossPromo", "interstitialActivity:" + assetPath);

            File bitmapFile = null;
            if (assetPath != null) {
                bitmapFile = new File(assetPath);
            }
			// A null path or a missing file falls back to Picasso with assetUrl.
			if (bitmapFile != null && bitmapFile.exists()) {
				Bitmap bitmap;
                Logger.debug("CrossPromo", "cached:" + bitmapFile.getAbsolutePath());
                FileInputStream fis = new FileInputStream(bitmapFile.getAbsolutePath());
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				imageView.setImageBitmap(bitmap);
			} else {
				Logger.debug("CrossPromo", "plan b:" + assetUrl);
				Picasso.with(this).load(assetUrl).into(imageView);
			}
		} catch (Exception e) {
            Logger.logError("CrossPromo", e);
            finish();
        }
	}
}
