/*
 * Scrolls text items from right to left across a transparent view in several horizontal rows.
 * Either init overload stores the items and sizes and then starts a Logic thread. That thread
 * waits for a layout width, builds the rows through setRom, and then calls logic and posts a
 * redraw each tick until stop. logic, setRom, onDraw and both addData overloads synchronize on the
 * view, so the row lists and positions change only between draws. Each row's sprites move at that
 * row's speed, a row takes a new sprite only once its last one has fully entered from the right,
 * and sprites that leave on the left are freed for reuse.
 */
package com.altavel.adsdk.video.flyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.entity.WordsEntity;

import java.util.ArrayList;
import java.util.Random;

public class NewsFlyView extends View {

	private int width;
	private int height;

	/**
	 * Baseline y of each row, filled in by setRom from the view height.
	 */
	private int[] rom_y;
	private int rom;
	private int frames;
	private int update_time;
	private float max_speed;
	private float min_speed;
	/**
	 * Horizontal step per tick for each row, in pixels, drawn at random in setRom.
	 */
	private float[] speed;
	private int max_text_size;
	private int min_text_size;
	private int[] text_color = { Color.WHITE };
	private int spacing;
	/**
	 * Per row: true when the row may take a new sprite on the next logic tick.
	 */
	private boolean[] is_add;
	private boolean is_pause = false;
	private int text_left;

	/**
	 * Every sprite that can be shown; a sprite's isAdd flag marks it as flying in some row.
	 */
	private ArrayList<TextSprite> list = new ArrayList<TextSprite>();
	/**
	 * One list per row, ordered from the first sprite to enter (leftmost) to the last.
	 */
	private ArrayList<ArrayList<TextSprite>> list_fly;

	private int bitmap_height;
	/**
	 * Keeps the Logic loop running; stop clears it.
	 */
	private boolean end;

	/**
	 * Round-robin index into list of the next sprite that logic tries to launch.
	 */
	private int which_text = 0;

	private Paint paint, paint_item_bg;

	public NewsFlyView(Context context) {
		super(context);
	}

	public NewsFlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsFlyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/***
	 * 初始化
	 * 
	 * @param context
	 * 
	 * @param words
	 *            需要显示的字符序列
	 * @param frames
	 *            帧刷新率
	 * @param rom
	 *            行数
	 * @param is_random_color
	 *            是否使用随机字体颜色
	 */
	public void init(Context context, ArrayList<WordsEntity> words, int frames,
			int rom, boolean is_random_color) {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.list = initWords(words);
		this.frames = frames;
		// Tick length in ms: for example, 25 frames gives 40 ms. A frames value of 0 throws
		// ArithmeticException.
		update_time = 1000 / frames;
		this.rom = rom;
		this.min_speed = 1.3f;
		this.max_speed = 2.5f;
		// Both text-size bounds are 18dp, so the random size picked in logic is fixed unless a
		// setter changes them.
		this.max_text_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources()
						.getDisplayMetrics());
		this.min_text_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources()
						.getDisplayMetrics());
		bitmap_height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
						.getDisplayMetrics());

		// Horizontal offset of the drawn text from the sprite's x.
		text_left = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
						.getDisplayMetrics());

		list_fly = new ArrayList<ArrayList<TextSprite>>();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		// Extra pixels added to each sprite's measured width, which leaves this gap before the
		// next sprite in the row.
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, context.getResources().getDisplayMetrics());
		paint_item_bg = new Paint();
		paint_item_bg.setColor(Color.argb(0x80, 0x00, 0x00, 0x00));
		paint_item_bg.setAntiAlias(true);
		end = true;
		// The rows are built by the thread once the view has a width, not here.
		new Logic().start();
	}

	/**
	 * Works like the other overload, but takes ready-made sprites as given instead of converting
	 * WordsEntity items.
	 */
	public void init(Context context, ArrayList<TextSprite> list, int frames,
			int rom) {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.list = list;
		this.frames = frames;
		update_time = 1000 / frames;
		this.rom = rom;
		this.min_speed = 1.3f;
		this.max_speed = 2.5f;
		this.max_text_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources()
						.getDisplayMetrics());
		this.min_text_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources()
						.getDisplayMetrics());
		bitmap_height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
						.getDisplayMetrics());

		text_left = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
						.getDisplayMetrics());

		list_fly = new ArrayList<ArrayList<TextSprite>>();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, context.getResources().getDisplayMetrics());
		paint_item_bg = new Paint();
		paint_item_bg.setColor(Color.argb(0x80, 0x00, 0x00, 0x00));
		paint_item_bg.setAntiAlias(true);
		end = true;
		new Logic().start();
	}

	/**
	 * 字符序列
	 */
	private ArrayList<TextSprite> initWords(ArrayList<WordsEntity> words) {
		ArrayList<TextSprite> data = new ArrayList<TextSprite>();
		for (int i = 0; i < words.size(); i++) {
			int color = 0;
			try {
				// A colour string that cannot be parsed falls back to opaque white.
				color = Color.parseColor(words.get(i).getC());
			} catch (IllegalArgumentException e) {
				color = Color.parseColor("#ffffffff");
			}
			data.add(new TextSprite("", words.get(i).getW(),
					color));
		}
		return data;
	}

	private void init() {
		if (list_fly != null) {
			// i++ and i-- cancel out, so this removes index 0 until the list is empty.
			for (int i = 0; i < list_fly.size(); i++, i--) {
				list_fly.remove(i);
			}
		}
	}

	/**
	 * 每个字符序列之间的间隔距离
	 * 
	 * @return spacing
	 */
	public int getSpacing() {
		return spacing;
	}

	/**
	 * 每个字符序列之间的间隔距离
	 * 
	 * @param spacing
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int[] getText_color() {
		return text_color;
	}

	public void setText_color(int[] text_color) {
		this.text_color = text_color;
	}

	/**
	 * 字体大小的最大值
	 * 
	 * @return
	 */
	public float getMax_text_size() {
		return max_text_size;
	}

	/**
	 * 字体大小的最大值
	 * 
	 * @param max_text_size
	 */
	public void setMax_text_size(int max_text_size) {
		this.max_text_size = max_text_size;
	}

	/**
	 * 字体大小的最小值
	 * 
	 * @return
	 */
	public float getMin_text_size() {
		return min_text_size;
	}

	/**
	 * 字体大小的最小值,字体大小随机
	 * 
	 * @param min_text_size
	 */
	public void setMin_text_size(int min_text_size) {
		this.min_text_size = min_text_size;
	}

	/**
	 * 字体行进最大速度
	 * 
	 * @return
	 */
	public float getMax_speed() {
		return max_speed;
	}

	/**
	 * 字体行进最大速度
	 * 
	 * @param max_speed
	 */
	public void setMax_speed(float max_speed) {
		// Calling setRom draws new row speeds, but it also empties every row and frees their
		// sprites.
		this.max_speed = max_speed;
		setRom(rom);
	}

	/**
	 * 字体行进最小速度
	 * 
	 * @return
	 */
	public float getMin_speed() {
		return min_speed;
	}

	/**
	 * 字体行进最小速度，速度随机
	 * 
	 * @param min_speed
	 */
	public void setMin_speed(float min_speed) {
		this.min_speed = min_speed;
		setRom(rom);
	}

	/**
	 * 帧数
	 * 
	 * @return
	 */
	public int getFrames() {
		return frames;
	}

	/**
	 * 帧数
	 * 
	 * @param frames
	 */
	public void setFrames(int frames) {
		this.frames = frames;
		// The new tick length takes effect at the Logic thread's next sleep.
		update_time = 1000 / frames;
	}

	/**
	 * 显示行数
	 * 
	 * @return
	 */
	public int getRom() {
		return rom;
	}

	/**
	 * 从上到下显示行数
	 * 
	 * @param rom
	 */
	public synchronized void setRom(int rom) {
		init();
		// The dropped sprites may fly again.
		for (TextSprite ts : list) {
			ts.setIsAdd(false);
		}
		this.rom = rom;
		rom_y = new int[rom];
		speed = new float[rom];
		is_add = new boolean[rom];
		list_fly.clear();
		for (int i = 0; i < rom; i++) {
			list_fly.add(new ArrayList<TextSprite>());
		}
		// Rows sit roughly in the upper quarter of the view: height 800 and rom 4 give spacing 50
		// and baselines 130, 180, 230 and 280. If this runs before layout, height is 0 and every
		// row lands at y 0.
		int max_height = height / 4;
		int spacing = (int) (max_height / (float) rom);
		for (int i = 0; i < rom_y.length; i++) {
			rom_y[i] = (int) ((spacing) * (i + 2) + spacing * .6);
			// Speed falls in [min_speed, max_speed), which by default is 1.3 to 2.5 pixels per
			// tick.
			speed[i] = (float) (Math.random() * (max_speed - min_speed) + min_speed);
			// Every rebuilt row starts open.
			is_add[i] = true;
		}
	}

	public void stop() {
		end = false;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Rows are read under the same lock that logic uses to move them, so each frame sees a
		// whole tick.
		for (int j = 0; j < list_fly.size(); j++) {
			ArrayList<TextSprite> list = list_fly.get(j);
			for (int i = 0; i < list.size(); i++) {
				TextSprite ti = list.get(i);
				if (ti != null) {
					try {
						canvas.drawRoundRect(
								new RectF(ti.getX(), ti.getY() - bitmap_height,
										ti.getX() + ti.getLenght(), ti.getY()
												- bitmap_height), 0, 0,
								paint_item_bg);
						paint.setTextSize(ti.getText_size());
						paint.setColor(ti.getText_color());
						// The text is drawn text_left pixels to the right of the sprite's x, with
						// its baseline a quarter of bitmap_height above the row's y.
						canvas.drawText(ti.getText(),
								ti.getX() + text_left, ti.getY()
										- bitmap_height / 4, paint);
					} catch (NullPointerException e) {
						LogUtil.e(e.toString());
					}
				}
			}
		}

		canvas.save();
		canvas.restore();
	}

	@SuppressWarnings("unused")
	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * True while at least one sprite is not flying, so logic can launch another one.
	 */
	private boolean checkAdd() {
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isAdd()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One tick: launch at most one sprite into an open row, then move every flying sprite left by
	 * its speed.
	 */
	private synchronized void logic() {

		if (checkAdd()) {
			if (list.size() > 0) {
				// 从随机行开始找一个可以加入新字符的行
				int i = new Random().nextInt(is_add.length);
				// Checks at most rom rows in a cycle; if none is open, i returns to the start row
				// and the check below fails.
				for (int j = 0; j < is_add.length; j++) {
					if (is_add[i]) {
						break;
					} else {
						i++;
						if (i == is_add.length) {
							i = 0;
						}
					}
				}
				if (is_add[i]) {
					// which_text advances even when the chosen sprite is null or already flying,
					// so the next tick tries the following one.
					if (which_text >= list.size()) {
						which_text = 0;
					}
					TextSprite tos = list.get(which_text);
					which_text++;
					if (tos == null) {

					} else if (tos.isAdd()) {

					} else {
						try {

							// New sprites start at the right edge (x = width) with the row's y and
							// speed.
							tos.setX(width);
							tos.setY(rom_y[i]);
							tos.setSpeed_x(speed[i]);

							int v = (int) (min_text_size + Math.random()
									* (max_text_size - min_text_size));
							tos.setText_size(v);
							int ri = (int) (Math.random() * text_color.length);
							if (ri == text_color.length) {
								ri--;
							}
							int color = text_color[ri];
							Paint paint = new Paint();
							paint.setTextSize(v);
							// Length is the measured text width plus spacing, so the row reopens
							// only after this trailing gap has also entered the screen.
							int lent = (int) paint.measureText(tos.getText()) + spacing;
							if (lent != 0) {
								tos.setLenght(lent);
								tos.setWhich_rom(i);
								ArrayList<TextSprite> array_list = list_fly
										.get(i);
								tos.setIsAdd(true);
								array_list.add(tos);
								is_add[i] = false;
							}
						} catch (NullPointerException e) {
						}
					}
				}
			}
		}

		for (int j = 0; j < list_fly.size(); j++) {
			ArrayList<TextSprite> list = list_fly.get(j);

			if (list.size() == 0) {
				// An empty row always accepts a sprite.
				is_add[j] = true;
			}
			for (int i = 0; i < list.size(); i++) {
				TextSprite ti = list.get(i);
				if (ti == null) {
					list.remove(i);
					i--;
				} else {
					try {
						// Only the head is checked for leaving, because sprites in a row share one
						// speed and leave in the order they entered; clearing isAdd lets the
						// round-robin reuse the sprite.
						if (i == 0 && ti.getX() + ti.getLenght() <= 0) {

							ti.setIsAdd(false);
							list.remove(i);
							i--;
						} else {
							// 行尾字符完全进入屏幕时，该行可以加入新字符
							if (i == list.size() - 1
									&& ti.getX() + ti.getLenght() >= width) {
								// Opens the row on the tick that the tail's right end crosses the
								// right edge: with width 1080, a right end at 1081 and speed 2,
								// 1079 < 1080 sets is_add, and the right end then moves to 1079.
								if (ti.getX() + ti.getLenght() - ti.getSpeed_x() < width) {
									is_add[j] = true;
								}
							}
							ti.setX(ti.getX() - ti.getSpeed_x());
						}
					} catch (NullPointerException e) {
						LogUtil.e(e.toString());
					}
				}

			}
		}

	}

	public void setPause(boolean ip) {
		is_pause = ip;
	}

	class Logic extends Thread {

		public void run() {
			// getWidth stays 0 until layout, so the thread polls every 200 ms; rows need the
			// height, so setRom runs only after that.
			while (width == 0) {
				width = getWidth();
				height = getHeight();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			setRom(rom);
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (end) {

				// While paused, the thread keeps sleeping but neither moves sprites nor redraws.
				if (!is_pause) {
					logic();
					// invalidate belongs on the handler's thread, so each tick posts a message
					// instead of redrawing here.
					handler.sendEmptyMessage(0);
				}

				try {
					Thread.sleep(update_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 添加动态字符
	 * 
	 * @param effSprite
	 */
	public synchronized void addData(TextSprite effSprite) {
		// Inserts just after the next sprite due for launch: which_text 2 in a list of 5 puts it
		// at index 3. The index is capped at the list size.
		list.add(Math.min(which_text + 1, list.size()), effSprite);
	}

	/***
	 * 添加动态字符
	 * 
	 * @param word
	 */
	public synchronized void addData(WordsEntity word) {
		int color = 0;
		try {
			color = Color.parseColor(word.getC());
		} catch (IllegalArgumentException e) {
			color = Color.parseColor("#ffffffff");
		}
		TextSprite ts = new TextSprite("", word.getW(), color);
		// Appended at the end, so it waits its full turn in the round-robin.
		list.add(ts);
	}

	/**
	 * Bound to the looper of the thread that constructs the view; handleMessage redraws the view
	 * there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			NewsFlyView.this.invalidate();
		}
	};
}
