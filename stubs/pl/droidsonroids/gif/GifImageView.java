// Stand-in for android-gif-drawable's view (pl.droidsonroids.gif.GifImageView). The real library decodes GIFs in
// its native library (libpl_droidsonroids_gif.so, built for Android only, loaded through ReLinker), which the JVM
// can't load, so the real view fails as soon as it is given an image. This one is a plain ImageView: it shows what
// it is given through the platform's decoders (a GIF's first frame) without animating.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
