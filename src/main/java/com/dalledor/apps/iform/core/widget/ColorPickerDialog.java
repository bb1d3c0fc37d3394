/*
 * Shows a dialog where the user picks a color on a hue/saturation wheel, sets its brightness on a
 * horizontal slider, and picks a size from 0 to 100 on a seek bar. A touch on the wheel passes the
 * touched hue and saturation to the slider, which keeps its own brightness and hands the combined
 * color back to the dialog. The dialog stores that color in selectedColor and paints it on the
 * preview view. OK reports selectedColor and selectedSize to the listener. Touches and size
 * changes restart the shared IdleTimeoutTimer. The views are only built in onCreate, so nothing
 * that uses them may run before the dialog is created.
 */
package com.dalledor.apps.iform.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.util.IdleTimeoutTimer;

/**
 * Provides an AlertDialog box that allows the user to pick a color from a
 * color wheel and a size.
 */
public class ColorPickerDialog extends AlertDialog {

	private LinearLayout colorSizeResult, buttonLayout;
	private HSVColorWheel colorWheel;
	private HSVValueSlider valueSlider;
	private final OnColorSelectedListener listener;
	/**
	 * selectedColor and selectedSize are what gets reported on OK; initialColor and initialSize
	 * only seed the wheel, slider, seek bar and size label in onCreate.
	 */
	private int selectedColor, initialColor, selectedSize, initialSize;
	private View selectedColorView;
	private SeekBar sizeSeekBar;
	private TextView selectedTextSizeView;
	/**
	 * Shared with both child views, which restart it on touch events other than down and move.
	 */
	private IdleTimeoutTimer mIdleTimeoutTimer;

	/**
	 * Only stores values and registers buttons; no views exist until onCreate runs.
	 */
	public ColorPickerDialog(Context context, int selectedColor,
			int selectedSize, OnColorSelectedListener listener,
			IdleTimeoutTimer idleTimeoutTimer) {
		super(context);

		this.selectedColor = selectedColor;
		this.listener = listener;
		this.initialColor = selectedColor;

		this.initialSize = selectedSize;
		this.selectedSize = selectedSize;

		setButton(AlertDialog.BUTTON_NEGATIVE, context
				.getString(R.string.button_cancel), clickListener);

		setButton(AlertDialog.BUTTON_POSITIVE, context
				.getString(R.string.button_ok), clickListener);

		mIdleTimeoutTimer = idleTimeoutTimer;
	}

	/**
	 * Positive reports the current selection, negative just dismisses, and neutral dismisses and
	 * then reports the fixed pair -1 and 10 instead of the selection.
	 */
	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				listener.colorSelected(selectedColor, selectedSize);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				dialog.dismiss();
				listener.colorSelected(-1, 10);
				break;
			}
		}

	};

	/**
	 * Adds a third button routed to the BUTTON_NEUTRAL case of clickListener.
	 */
	public void setNoColorButton(int labelResource) {
		setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getString(
				labelResource), clickListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_draw_colorpicker);

		mIdleTimeoutTimer.startTimer();
		Context context = getContext();

		colorWheel = new HSVColorWheel(context, mIdleTimeoutTimer);
		valueSlider = new HSVValueSlider(context, mIdleTimeoutTimer);
		
		// 100dp converted to pixels, used as the padding passed to setView at the end; at density
		// 2 this is 200.
		int padding = (int) (100 * context.getResources().getDisplayMetrics().density);
		// One dp in pixels (2 at density 2), used as the black border width around the slider and
		// as the margins of the rows below.
		int pixels = (int) (1 * context.getResources().getDisplayMetrics().density);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.colorpicker_dialog);
		colorSizeResult = (LinearLayout) findViewById(R.id.colorSizeResult);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		sizeSeekBar = (SeekBar) findViewById(R.id.sizeSeekBar);
		selectedColorView = (View) findViewById(R.id.selected_view);
		
		selectedTextSizeView = (TextView) findViewById(R.id.selected_size);
		selectedTextSizeView.setText(""+initialSize);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.bottomMargin = (int) (20 * context.getResources()
				.getDisplayMetrics().density);
		// keepV is true, so choosing a hue and saturation on the wheel keeps the brightness
		// already set on the slider.
		colorWheel.setListener(new OnColorSelectedListener() {
			public void colorSelected(Integer color, Integer size) {
				valueSlider.setColor(color, true);
			}
		});
		colorWheel.setColor(initialColor);
		// The slider box is placed with a BELOW rule on id 1, so this id must stay in step with
		// that rule.
		colorWheel.setId(1);
		rl.addView(colorWheel, params);
		
		// Row height of 50dp; the slider box and the rows below are this height plus one border
		// width on each side.
		int height = (int) (50 * context.getResources().getDisplayMetrics().density);
		// Force black color around the slider
		FrameLayout valueSliderOuterBox = new FrameLayout(context);
		valueSliderOuterBox.setBackgroundColor(Color.BLACK);
		valueSliderOuterBox.setPadding(pixels, pixels, pixels, pixels);
		valueSliderOuterBox.setId(2);
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height+(pixels*2));
		params.bottomMargin = (int) (20 * context.getResources()
				.getDisplayMetrics().density);
		params.addRule(RelativeLayout.BELOW, 1);
		rl.addView(valueSliderOuterBox, params);
		// Called before setListener, so this first call fires no listener and cannot overwrite
		// selectedColor.
		valueSlider.setColor(initialColor, false);
		// The only path by which a touch changes selectedColor: every color the slider emits,
		// whether from its own touch or forwarded from the wheel, lands here.
		valueSlider.setListener(new OnColorSelectedListener() {
			public void colorSelected(Integer color, Integer size) {
				selectedColor = color;
				getSelectedColorView(ColorPickerDialog.this).setBackgroundColor(color);
			}
		});
		valueSliderOuterBox.addView(valueSlider);
		
		LinearLayout.LayoutParams paramsLL = (LinearLayout.LayoutParams)sizeSeekBar.getLayoutParams();
		paramsLL.height = height + (pixels*2);
		paramsLL.bottomMargin = (int) (20 * context.getResources()
				.getDisplayMetrics().density);
		paramsLL.setMargins(pixels, pixels, pixels, pixels);
		// Size range is 0 to 100; the change listener is set after setProgress, so seeding the
		// initial size does not go through onProgressChanged.
		sizeSeekBar.setMax(100);
		sizeSeekBar.setProgress(initialSize);
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Tracks every progress change, not only those from the user.
				selectedSize = progress;
				getSelectedTextSizeView(ColorPickerDialog.this).setText(""+selectedSize);
				getIdleTimeoutTimer(ColorPickerDialog.this).startTimer();
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		paramsLL = (LinearLayout.LayoutParams)colorSizeResult.getLayoutParams();
		paramsLL.height = height + (pixels*2);
		paramsLL.bottomMargin = (int) (20 * context.getResources()
				.getDisplayMetrics().density);
		paramsLL.setMargins(pixels, pixels, pixels, pixels);
		colorSizeResult.setLayoutParams(paramsLL);
		
		// selectedColor still equals initialColor here, so the preview starts on the initial
		// color.
		selectedColorView.setBackgroundColor(selectedColor);
		
		paramsLL = (LinearLayout.LayoutParams)buttonLayout.getLayoutParams();
		paramsLL.height = height + (pixels*2);
		paramsLL.bottomMargin = (int) (20 * context.getResources()
				.getDisplayMetrics().density);
		paramsLL.setMargins(pixels, pixels, pixels, pixels);
		buttonLayout.setLayoutParams(paramsLL);
		
		Button cancelButton = (Button)findViewById(R.id.cancel_drawingColorPicker);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getIdleTimeoutTimer(ColorPickerDialog.this).startTimer();
				dismiss();
			}
		});
		
		// Reports the selection before dismissing, matching the positive case of clickListener.
		Button okButton = (Button)findViewById(R.id.confirm_drawingColorPicker);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.colorSelected(selectedColor, selectedSize);
				getIdleTimeoutTimer(ColorPickerDialog.this).startTimer();
				dismiss();
			}
		});

		setView(rl, padding, padding, padding, padding);
	}

	/**
	 * Horizontal strip showing brightness from dark to full for the current hue and saturation;
	 * the touched x position sets brightness.
	 */
	public static class HSVValueSlider extends View {
		/**
		 * Hue, saturation and value, in the order used by Color.colorToHSV.
		 */
		float[] colorHsv = { 0.0f, 0.0f, 1.0f };
		private Rect srcRect, dstRect;
		private Bitmap bitmap;
		private int[] pixels;
		private OnColorSelectedListener listener;
		private IdleTimeoutTimer timer;

		public HSVValueSlider(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public HSVValueSlider(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Constructor used by the dialog; the others leave timer unset.
		 */
		public HSVValueSlider(Context context, IdleTimeoutTimer mIdleTimeoutTimer) {
			super(context);
			this.timer = mIdleTimeoutTimer;
		}

		/**
		 * The bitmap is a single row, w pixels wide; onDraw stretches it to the full height
		 * through dstRect.
		 */
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

			srcRect = new Rect(0, 0, w, 1);
			dstRect = new Rect(0, 0, w, h);
			bitmap = Bitmap.createBitmap(w, 1, Bitmap.Config.ARGB_8888);
			pixels = new int[w];

			createBitmap();
		}

		/**
		 * Does nothing until onSizeChanged has made the bitmap. Column x gets brightness (x + 1) /
		 * width at the current hue and saturation, except for three columns around loc = width *
		 * V, which form the marker. Example: width 200 and V 0.5 give loc 100, so columns 99 to
		 * 101 become the marker.
		 */
		private void createBitmap() {
			if (bitmap == null) {
				return;
			}

			int width = getWidth();
			float[] hsv = new float[] { colorHsv[0], colorHsv[1], 1.0f };
			float v = 0.0f;
			float inc = 1.0f / width;
			// A grey whose level is 255 minus 255 times the column brightness; at column 99 of a
			// 200-wide strip this is 255 - 127 = 128 per channel.
			int loc = (int) (width * colorHsv[2]);

			for (int x = 0; x < width; x++) {
				v += inc;
				if (x < (loc - 1) || x > (loc + 1)) {
					hsv[2] = v;
					pixels[x] = Color.HSVToColor(hsv);
				} else {
					// Opaque grey marker, inverse of the current brightness
					pixels[x] = 0xff000000
							+ (0xff - (int) (0xff * v)) * 0x010101;
				}
			}

			bitmap.setPixels(pixels, 0, width, 0, 0, width, 1);
			invalidate();
		}

		@Override
		public void onDraw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			}
		}

		/**
		 * Down and move clamp x into 0 to width - 1 and set V to x / width. On a 200-wide strip, a
		 * touch at x 250 becomes 199, giving V 0.995. The listener fires with size 10, and the
		 * strip is redrawn, only when V actually changed; other actions restart the timer.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getX();
				x = Math.min(bitmap.getWidth() - 1, x);
				x = Math.max(0, x);

				float oldV = colorHsv[2];
				colorHsv[2] = (float) x / bitmap.getWidth();

				if (oldV != colorHsv[2]) {
					if (listener != null) {
						listener.colorSelected(Color.HSVToColor(colorHsv), 10);
					}

					createBitmap();
					invalidate();
				}

				return true;
			default:
				timer.startTimer();
				return super.onTouchEvent(event);
			}
		}

		/**
		 * Copies the given color's H, S and V, then puts the old brightness back when keepV is
		 * set. The listener fires whenever one is set, even if the color is unchanged.
		 */
		public void setColor(int color, boolean keepV) {
			float oldV = colorHsv[2];
			Color.colorToHSV(color, colorHsv);

			if (keepV) {
				colorHsv[2] = oldV;
			}

			if (listener != null) {
				listener.colorSelected(Color.HSVToColor(colorHsv), 10);
			}

			// Force redraw
			createBitmap();
		}

		public void setListener(OnColorSelectedListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Color wheel where angle gives hue and distance from the centre gives saturation. It is
	 * rendered at a reduced resolution, scaled up, and overlaid with a crosshair at the current
	 * color.
	 */
	public static class HSVColorWheel extends View {
		float[] colorHsv = { 0.0f, 0.0f, 1.0f };
		private Rect rect;
		private Bitmap bitmap;
		private int[] pixels, scaledPixels;
		private Paint pointerPaint = new Paint();
		private int pointerLength;
		private float fullCircleRadius;
		private float innerCircleRadius;
		private float scaledFullCircleRadius;
		private float scaledInnerCircleRadius;
		private float scaledFadeOutSize;
		/**
		 * scale is the integer factor between the view's pixels and the sampled grid; scaledWidth
		 * and scaledHeight are the grid size.
		 */
		private int scale, scaledWidth, scaledHeight;
		/**
		 * Half the pointer length, so the crosshair drawn at the circle's edge stays inside the
		 * view.
		 */
		private int innerPadding;
		private OnColorSelectedListener listener;
		private Point selectedPoint = new Point();
		private final Context context;
		private IdleTimeoutTimer timer;

		public HSVColorWheel(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;

			init();
		}

		public HSVColorWheel(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.context = context;

			init();
		}

		public HSVColorWheel(Context context, IdleTimeoutTimer mIdleTimeoutTimer) {
			super(context);
			this.context = context;
			this.timer = mIdleTimeoutTimer;

			init();
		}

		public void setListener(OnColorSelectedListener listener) {
			this.listener = listener;
		}

		/**
		 * Forces a square of the smaller offered side, whatever the spec modes.
		 */
		@Override
		public void onMeasure(int widthSpec, int heightSpec) {
			int width = MeasureSpec.getSize(widthSpec);
			int height = MeasureSpec.getSize(heightSpec);
			width = Math.min(width, height);
			height = width;
			setMeasuredDimension(width, height);
		}

		/**
		 * The circle fills the rect inset by innerPadding, and the inner radius is 97% of it,
		 * leaving an outer ring that fades out. Example: scale 4, innerPadding 10 and w 500 give a
		 * 480-pixel rect, a 120-cell grid, a scaled radius of 60, an inner radius of 58.2 and a
		 * fade of 1.8.
		 */
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			rect = new Rect(innerPadding, innerPadding, w - innerPadding, h
					- innerPadding);
			bitmap = Bitmap.createBitmap(w - innerPadding * 2, h - innerPadding
					* 2, Bitmap.Config.ARGB_8888);
			fullCircleRadius = Math.min(rect.width(), rect.height()) / 2;
			innerCircleRadius = 0.97f * fullCircleRadius;

			scaledWidth = rect.width() / scale;
			scaledHeight = rect.height() / scale;
			scaledFullCircleRadius = Math.min(scaledWidth, scaledHeight) / 2;
			scaledInnerCircleRadius = 0.97f * scaledFullCircleRadius;
			scaledFadeOutSize = scaledFullCircleRadius - scaledInnerCircleRadius;

			scaledPixels = new int[scaledWidth * scaledHeight];
			pixels = new int[rect.width() * rect.height()];
			createBitmap();
		}

		/**
		 * The first loop fills the grid row by row, where dx and dy are the cell's offset from the
		 * centre. dy starts at -R and is incremented at the start of each row, so the first row
		 * uses -R + 1. Hue is atan2 shifted by 180 into 0 to 360, saturation is distance over the
		 * inner radius, and alpha falls from 255 to 0 across the fade ring. Cells outside the
		 * circle are fully transparent.
		 */
		private void createBitmap() {
			int width = rect.width();
			int height = rect.height();
			float[] hsv = new float[] { 0, 0, 1 };
			double dx = -scaledFullCircleRadius;
			double dy = -scaledFullCircleRadius;
			int alpha;

			for (int loc = 0; loc < scaledPixels.length; loc++) {
				if (loc % scaledWidth == 0) {
					dx = -scaledFullCircleRadius;
					dy++;
				} else {
					dx++;
				}

				double dist = Math.sqrt(dx * dx + dy * dy);

				if (dist <= scaledFullCircleRadius) {
					hsv[0] = (float) (180.0 * Math.atan2(dy, dx) / Math.PI) + 180.0f;
					hsv[1] = (float) (dist / scaledInnerCircleRadius);

					if (dist <= scaledInnerCircleRadius) {
						alpha = 0xff;
					} else {
						alpha = 0xff
								- (int) ((dist - scaledInnerCircleRadius)
										/ scaledFadeOutSize * 0xff);
					}

					scaledPixels[loc] = Color.HSVToColor(alpha, hsv);
				} else {
					scaledPixels[loc] = 0x00000000;
				}
			}

			// Nearest-neighbour upscaling with indices clamped to the grid. Reads and writes both
			// use column index times height plus row index, the transpose of the first loop's
			// order and of setPixels; the two transposes cancel because onMeasure keeps the view
			// square.
			for (int x = 0; x < width; x++) {
				int scaledX = x / scale;

				if (scaledX >= scaledWidth) {
					scaledX = scaledWidth - 1;
				}

				for (int y = 0; y < height; y++) {
					int scaledY = y / scale;

					if (scaledY >= scaledHeight) {
						scaledY = scaledHeight - 1;
					}

					pixels[x * height + y] = scaledPixels[scaledX * scaledHeight
							+ scaledY];
				}
			}

			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			invalidate();
		}

		/**
		 * At density 1.5 this gives scale 3, pointerLength 15 and innerPadding 7; the crosshair
		 * stroke is scale pixels wide.
		 */
		private void init() {
			float density = context.getResources().getDisplayMetrics().density;
			scale = (int) (2 * density);
			pointerLength = (int) (10 * density);
			pointerPaint.setStrokeWidth(scale);
			innerPadding = pointerLength / 2;
		}

		/**
		 * Writes hue and a saturation clamped to 0 to 1 into the given array and leaves its value
		 * entry as it was. Offsets are taken from the circle's centre at innerPadding plus the
		 * radius, truncated to int.
		 */
		public int getColorForPoint(int x, int y, float[] hsv) {
			int dx = (int) (x - innerPadding - fullCircleRadius);
			int dy = (int) (y - innerPadding - fullCircleRadius);
			double dist = Math.sqrt(dx * dx + dy * dy);
			hsv[0] = (float) (180.0 * Math.atan2(dy, dx) / Math.PI) + 180.0f;
			hsv[1] = Math
					.max(0.0f, Math.min(1.0f, (float) (dist / innerCircleRadius)));

			return Color.HSVToColor(hsv);
		}

		@Override
		public void onDraw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, rect, null);

				// Places the crosshair by inverting the 180-degree hue shift used in createBitmap.
				// Example: hue 180 gives cos -1, so the point sits saturation times the inner
				// radius to the right of centre, where createBitmap drew hue 180.
				float hueInRadians = colorHsv[0] / 180 * (float) Math.PI;
				selectedPoint
						.set(rect.left
								+ (int) (fullCircleRadius - (Math
										.cos(hueInRadians) * colorHsv[1] * innerCircleRadius)),
								rect.top
										+ (int) (fullCircleRadius - (Math
												.sin(hueInRadians) * colorHsv[1] * innerCircleRadius)));
				canvas.drawLine(selectedPoint.x - pointerLength,
						selectedPoint.y, selectedPoint.x + pointerLength,
						selectedPoint.y, pointerPaint);
				canvas.drawLine(selectedPoint.x, selectedPoint.y
						- pointerLength, selectedPoint.x, selectedPoint.y
						+ pointerLength, pointerPaint);
			}
		}

		/**
		 * Down and move write the touched hue and saturation into colorHsv and report them with
		 * size 10, but only when a listener is set, so without one the crosshair does not move.
		 * Other actions restart the timer.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (listener != null) {
					int color = getColorForPoint((int) event.getX(),
							(int) event.getY(), colorHsv);
					listener.colorSelected(color, 10);
				}

				invalidate();

				return true;
			default:
				timer.startTimer();
				return super.onTouchEvent(event);
			}
		}

		/**
		 * Updates the crosshair without notifying the listener.
		 */
		public void setColor(int color) {
			Color.colorToHSV(color, colorHsv);
			invalidate();
		}
	}

	// ---- Getters/Setters --------//
	public static OnColorSelectedListener getListener(ColorPickerDialog obj) {
		return obj.listener;
	}

	/**
	 * These static accessors take the dialog explicitly; the anonymous listeners in onCreate reach
	 * the preview view, size label and timer through them.
	 */
	public static IdleTimeoutTimer getIdleTimeoutTimer(ColorPickerDialog obj) {
		return obj.mIdleTimeoutTimer;
	}

	public static int getSelectedColor(ColorPickerDialog obj) {
		return obj.selectedColor;
	}

	public static View getSelectedColorView(ColorPickerDialog obj) {
		return obj.selectedColorView;
	}

	public static int getSelectedSize(ColorPickerDialog obj) {
		return obj.selectedSize;
	}

	public static TextView getSelectedTextSizeView(ColorPickerDialog obj) {
		return obj.selectedTextSizeView;
	}

	public static HSVValueSlider getValueSlider(ColorPickerDialog obj) {
		return obj.valueSlider;
	}

	public static void setSelectedColor(ColorPickerDialog obj,
			int selectedColor) {
		obj.selectedColor = selectedColor;
	}

	public static void setSelectedSize(ColorPickerDialog obj, int selectedSize) {
		obj.selectedSize = selectedSize;
	}

	// ----------------------------//

	public static interface OnColorSelectedListener {
		/**
		 * The wheel and slider always pass 10 as size; only the dialog's own callers pass the seek
		 * bar size.
		 */
		public void colorSelected(Integer color, Integer size);
	}
}
