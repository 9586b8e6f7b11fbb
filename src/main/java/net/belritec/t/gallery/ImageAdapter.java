package net.belritec.t.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.belritec.t.adapter.GalleryImageAdapter;
import net.belritec.t.utils.AppDirHelper;

/**
 * 3D画廊的适配器：已下载的原图预先做成带倒影的图片，其余按GalleryImageAdapter异步载入
 */
public class ImageAdapter extends GalleryImageAdapter {
	// 原图与倒影之间的间隔
	private static final int REFLECTION_GAP = 4;
	private Context context;
	private ArrayList<String> imageUrls;
	/**
	 * There is one slot per URL. A null slot falls back to the asynchronous loader in the
	 * superclass.
	 */
	private ImageView[] reflectedImages;

	public ImageAdapter(Context context, ArrayList<String> imageUrls, Handler handler) {
		super(context, imageUrls, handler);
		this.context = context;
		this.imageUrls = imageUrls;
		reflectedImages = new ImageView[imageUrls.size()];
	}

	/**
	 * 为已缓存原图的每张图片生成带倒影的图片
	 */
	public boolean createReflectedImages() {
		for (int i = 0; i < imageUrls.size(); i++) {
			String path = AppDirHelper.getNetInstance(context).getOriginalImagePath(imageUrls.get(i));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, so the sample size can be chosen before the
			// pixels are decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			options.inSampleSize = 1;
			// The sample size doubles while the halved image still covers the screen in both
			// directions. Example: 4320x7680 on 1080x1920 gives 1, then 2, then 4, decoding to
			// 1080x1920.
			while (options.outWidth / (options.inSampleSize * 2) >= dm.widthPixels
					&& options.outHeight / (options.inSampleSize * 2) >= dm.heightPixels) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap original = BitmapFactory.decodeFile(path, options);
			// A missing or undecodable file is skipped, and its slot stays null.
			if (original == null) {
				continue;
			}
			int width = original.getWidth();
			int height = original.getHeight();
			// The reflection mirrors the bottom half, with at least 1 px for an image 1 px high.
			int reflectionHeight = Math.max(1, height / 2);
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight,
					matrix, false);
			Bitmap bitmap = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(original, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
			// createBitmap may return the source itself, so this guards against recycling it
			// twice.
			if (reflection != original) {
				reflection.recycle();
			}
			original.recycle();
			// 倒影渐隐
			Paint paint = new Paint();
			// The alpha fades from 0x70 to 0 over the gap and reflection. DST_IN keeps the drawn
			// pixels scaled by that alpha.
			paint.setShader(new LinearGradient(0, height, 0, bitmap.getHeight(), 0x70ffffff, 0x00ffffff,
					Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, bitmap.getHeight(), paint);
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(bitmap);
			reflectedImages[i] = imageView;
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (reflectedImages[position] != null) {
			return reflectedImages[position];
		}
		// An ImageView convertView may be a prebuilt reflected view owned by another slot, so it
		// is not passed on for reuse.
		return super.getView(position, convertView instanceof ImageView ? null : convertView, parent);
	}
}
