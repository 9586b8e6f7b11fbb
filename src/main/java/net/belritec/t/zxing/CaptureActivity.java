/*
 * Scans codes from the camera preview. onPreviewFrame sends one frame at a time to a background
 * HandlerThread, which decodes the frame's brightness with ZXing and posts the outcome to the
 * main-thread handler. A success opens ZxingResultActivity with the text and closes this screen,
 * while a failure clears the decoding flag so the next frame is taken. onResume creates the decode
 * thread and opens the camera once the preview surface exists, and onPause releases both.
 */
package net.belritec.t.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import net.belritec.t.R;
import net.belritec.t.utils.Utils;

/**
 * 扫一扫：从摄像头的预览帧中识别二维码（条码），识别出来后打开扫描结果页
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size previewSize;
	private boolean hasSurface = false;
	private boolean decoding = false; //正在识别一帧，这期间的帧丢掉
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	/*界面线程：识别的结果*/
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				Intent intent = new Intent(CaptureActivity.this, ZxingResultActivity.class);
				intent.putExtra("result", (String) msg.obj);
				startActivity(intent);
				finish();
			} else if (msg.what == R.id.decode_failed) {
				decoding = false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.zxing);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If a frame was being decoded when the activity paused, its result message was removed,
		// so without this reset no frame would be decoded again.
		decoding = false;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// When the surface outlived the pause, surfaceCreated will not fire again, so the camera
		// has to be opened here.
		if (hasSurface) {
			initCamera(holder);
		} else {
			// 预览界面创建好后再打开摄像头
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Quitting drops any frame still queued, and the removals stop a late success from opening
		// the result page after the pause.
		decodeThread.quit();
		handler.removeMessages(R.id.decode_succeeded);
		handler.removeMessages(R.id.decode_failed);
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// 没有摄像头或者摄像头被占用
			Utils.showToast(this, R.string.scan_code_camera_error, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// The preview size travels with each frame, so decode knows the buffer's dimensions.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void onPreviewFrame(byte[] data, Camera c) {
		if (!decoding) {
			decoding = true;
			decodeHandler.obtainMessage(R.id.decode, previewSize.width, previewSize.height, data).sendToTarget();
		}
	}

	/*识别线程：NV21 帧的亮度部分交给 ZXing*/
	private void decode(byte[] data, int width, int height) {
		// The message starts as a failure and becomes a success only if ZXing returns a result. It
		// is sent either way, and that is what lets the next frame in.
		Message msg = handler.obtainMessage(R.id.decode_failed);
		try {
			// The crop covers the whole frame, so the source reads only the first width*height
			// bytes, which are the Y plane of NV21.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			msg.obj = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			msg.what = R.id.decode_succeeded;
		} catch (ReaderException e) {
			// 这一帧里没有找到码
		} finally {
			// The reader is shared across frames, so its state is cleared after each try.
			reader.reset();
		}
		msg.sendToTarget();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps the camera from being opened a second time for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
