/*
 * Scrolls sprites, each an image plus a line of text, from right to left across horizontal rows on
 * a transparent background. init stores the source sprites, converts the dp sizes to pixels and
 * starts a Logic thread. The thread waits until the view has a width, lays out the rows with
 * setRom, then repeats a cycle: logic() spawns and moves sprites, and the handler invalidates the
 * view so onDraw paints them. logic, setRom, onDraw and addData are synchronized on the view, so
 * they never touch list_fly or the source list at the same time.
 */
package com.altavel.adsdk.video.flyview;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;

public class FlyView extends View {

	private float max_speed;
	private float min_speed;
	private int max_text_size;
	private int min_text_size;
	private int spacing;
	/**
	 * Number of rows; setRom sizes rom_y, speed and is_add to it.
	 */
	private int rom;
	private int frames;
	private int width,height;
	/**
	 * Milliseconds between logic steps, 1000/frames; 25 frames gives 40 ms.
	 */
	private int update_time;
	private int[] text_color = new int[]{Color.WHITE};
	private boolean end;
	private boolean is_pause = false;
	
	private ArrayList<TextSprite> list;
	/**
	 * One inner list per row, holding that row's on-screen sprites in the order they entered.
	 */
	private ArrayList<ArrayList<TextSprite>> list_fly;
	
	private Paint paint;
	private Paint paint_item_bg;
	private int which_text = 0;
	private Bitmap def_bitmap;
	
	/**
	 * Per row: fixed scroll speed, whether the row may take a new sprite, and text baseline y.
	 */
	private float[] speed;
	private boolean[] is_add;
	private int[] rom_y;

	private int bitmap_size;//图片宽高
	private int bitmap_height;//图片高度偏移
	private int text_left;

	
	public FlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 初始化
	 */
	public void init(Context context,ArrayList<TextSprite> list,int frames,int rom){
		setBackgroundColor(Color.TRANSPARENT);
		this.list = list;
		this.frames = frames;
		setFrames(frames);
		this.rom = rom;
		min_speed = 1.3f;
		max_speed = 2.5f;
		max_text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
				context.getResources().getDisplayMetrics());
		min_text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
				context.getResources().getDisplayMetrics());
		bitmap_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
				context.getResources().getDisplayMetrics());
		bitmap_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				context.getResources().getDisplayMetrics());
		text_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				context.getResources().getDisplayMetrics());
		list_fly = new ArrayList<ArrayList<TextSprite>>();
		// The default image of a sprite without its own: a plain grey square.
		def_bitmap = Bitmap.createBitmap(new int[]{Color.LTGRAY}, 1, 1, Bitmap.Config.ARGB_8888);
		def_bitmap = Bitmap.createScaledBitmap(def_bitmap, bitmap_size, bitmap_size, true);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				context.getResources().getDisplayMetrics());
		paint_item_bg = new Paint();
		paint_item_bg.setColor(0x80000000);
		paint_item_bg.setAntiAlias(true);
		// Must be set before the thread starts, or its main loop exits at once.
		end = true;
		new Logic().start();
	}
	
	/**
	 * Each pass removes an element and steps i back, so i stays at 0 and the loop empties
	 * list_fly.
	 */
	private void init() {
		if(list_fly != null){
			for (int i = 0; i < list_fly.size(); i++) {
				list_fly.remove(i);
				--i;
			}
		}
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int[] getText_color() {
		return text_color;
	}

	public void setText_color(int[] text_color) {
		this.text_color = text_color;
	}

	public float getMax_text_size() {
		return max_text_size;
	}

	public void setMax_text_size(int max_text_size) {
		this.max_text_size = max_text_size;
	}

	public float getMin_text_size() {
		return min_text_size;
	}

	public void setMin_text_size(int min_text_size) {
		this.min_text_size = min_text_size;
	}

	public float getMax_speed() {
		return max_speed;
	}

	/**
	 * Re-running setRom clears every flying sprite and draws fresh random speeds for each row.
	 */
	public void setMax_speed(float max_speed) {
		this.max_speed = max_speed;
		setRom(rom);
	}

	public float getMin_speed() {
		return min_speed;
	}

	public void setMin_speed(float min_speed) {
		this.min_speed = min_speed;
		setRom(rom);
	}

	public int getFrames() {
		return frames;
	}

	public void setFrames(int frames) {
		this.frames = frames;
		this.update_time = 1000/frames;
	}

	public int getRom() {
		return rom;
	}

	/**
	 * Splits the height evenly and puts each baseline 70% down its band; height 300 and rom 3 give
	 * bands of 100 and baselines 70, 170 and 270. Every row is then flagged to get a sprite on the
	 * next step.
	 */
	public synchronized void setRom(int rom) {
		init();
		this.rom = rom;
		rom_y = new int[rom];
		speed = new float[rom];
		is_add = new boolean[rom];
		int y = (int)((float)height/rom);
		for (int i = 0; i < rom_y.length; i++) {
			rom_y[i] = (int)(y*i + y*0.7);
			speed[i] = (float)(Math.random()*(max_speed - min_speed) + min_speed);
			is_add[i] = true;
		}
	}
	
	/**
	 * The loop ends after its current sleep; onDraw skips the recycled default image from then on.
	 */
	public void stop(){
		end = false;
		def_bitmap.recycle();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		for (int i = 0; i < list_fly.size(); i++) {
			ArrayList<TextSprite> list_rom = list_fly.get(i);
			for (int j = 0; j < list_rom.size(); j++) {
				TextSprite ts = list_rom.get(j);
				if(ts != null){
					try{
						Bitmap b = ts.getBitmap();
						if(b == null || b.isRecycled()){
							b = def_bitmap;
						}
						// Integer division comes first, so a 35 px image gives a corner radius of
						// 17.
						float round = (float)(bitmap_size/2);
						// Backdrop runs from x to x + length - bitmap_size/2 and starts
						// bitmap_height above the baseline; y 170 with bitmap_height 30 and
						// bitmap_size 35 spans 140 to 175.
						RectF rectF = new RectF(ts.getX(),ts.getY() - bitmap_height,ts.getX() + ts.getLenght() - (bitmap_size/2), ts.getY() - bitmap_height + bitmap_size);
						canvas.drawRoundRect(rectF, round,round,paint_item_bg);
						// stop() recycles the default image while redraws may still come.
						if(!b.isRecycled()){
							canvas.drawBitmap(b,ts.getX() - 1,ts.getY() - bitmap_height - 1,paint);
						}
						paint.setTextSize(ts.getText_size());
						paint.setColor(ts.getText_color());
						canvas.drawText(ts.getText(),ts.getX() + text_left,ts.getY() - (bitmap_height/4),paint);
					}catch(NullPointerException e){
					}
				}
			}
		}
		canvas.restore();
	}
	
	/**
	 * drawable转bitmap
	 * @param d
	 */
	private Bitmap drawableToBitmap(Drawable d){
		if(d == null){
			return null;
		}
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		Bitmap b = Bitmap.createBitmap(w, h, d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(b);
		d.setBounds(0,0,w,h);
		d.draw(canvas);
		return b;
	}

	/**
	 * 主逻辑,在Logic线程中作出相应逻辑计算
	 */
	private synchronized void logic(){
		// An empty source list skips spawning entirely.
		for (int i = 0; i < is_add.length && list.size() > 0; i++) {
			if(is_add[i]){
				TextSprite tsa = list.get(which_text);
				// A copy keeps the source entry unchanged for reuse later in the cycle.
				TextSprite ts = new TextSprite(tsa.getImg_url(),tsa.getText());
				ts.setBitmap(tsa.getBitmap());
				which_text++;
				if(ts != null){
					try{
						// Round-robin wrap: with 3 sources, a cursor of 2 goes to 3 and then back
						// to 0.
						if(which_text >= list.size()){
							which_text = 0;
						}
						ts.setX(width);
						ts.setY(rom_y[i]);
						ts.setSpeed_x(speed[i]);
						// With min and max equal, as init sets them, every sprite gets that size.
						int text_size = (int)(min_text_size+Math.random()*(max_text_size - min_text_size));
						ts.setText_size(text_size);
						int which_color = (int)(Math.random() * text_color.length);
						if(which_color == text_color.length){
							which_color --;
						}
						int color = text_color[which_color];
						ts.setText_color(color);
						Paint paint = new Paint();
						paint.setTextSize(text_size);
						// The footprint is the text width plus spacing; it sets the backdrop width
						// and the gap before the next sprite enters.
						int length = (int)paint.measureText(ts.getText()) + spacing;
						if(length == 0){
							// is_add stays true, so the row tries again on the next step.
							continue;
						}
						ts.setLenght(length);
						ts.setWhich_rom(i);
						ArrayList<TextSprite> list_rom;
						// Row lists are appended as rows first take a sprite; the first step fills
						// them in row order.
						if(i >= list_fly.size()){
							list_rom = new ArrayList<TextSprite>();
							list_fly.add(list_rom);
						}else{
							list_rom = list_fly.get(i);
						}
						list_rom.add(ts);
					}catch(NullPointerException e){
						continue;
					}
		        	is_add[i] = false;
				}
			}
		}
		
		for (int i = 0; i < list_fly.size(); i++) {
			ArrayList<TextSprite> list_rom = list_fly.get(i);
			// An emptied row is ready for a new sprite.
			if(list_rom.size() == 0){
				is_add[i] = true;
			}
			for (int j = 0; j < list_rom.size(); j++) {
				TextSprite ts = list_rom.get(j);
				if(ts == null){
					list_rom.remove(j);
					--j;
				}else{
					try{
						// Only the head can leave first, since it entered earliest and the whole
						// row shares one speed.
						if(j == 0 && ts.getX() + ts.getLenght() <= 0){
							list_rom.remove(j);
							--j;
						}else{
							// Flags the row when the last sprite's trailing edge crosses the right
							// edge during this step: width 1000, x + length 1001 and speed 2 goes
							// to 999, so the gap is fully visible.
							if(j == list_rom.size() - 1 && ts.getX() + ts.getLenght() >= width && ts.getX() + ts.getLenght() - ts.getSpeed_x() < width){
								is_add[i] = true;
							}
							ts.setX(ts.getX() - ts.getSpeed_x());
						}
					}catch(NullPointerException e){
						
					}
				}
			}
		}
	}
	
	/**
	 * While paused, the thread keeps sleeping but skips both logic and redraws.
	 */
	public void setPause(boolean b){
		this.is_pause = b;
	}
	
	class Logic extends Thread{
		
		@Override
		public void run() {
			// Polls every 200 ms until layout gives a width; height is read at the same moment.
			while(width == 0){
				width = getWidth();
				height = getHeight();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Rebuilds the rows with the real height, then waits 600 ms before the first step.
			FlyView.this.setRom(rom);
			try {
				Thread.sleep(600);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while(end){
				if(!is_pause){
					logic();
					// Logic runs on this thread; the redraw goes through the handler because
					// invalidate() belongs on the UI thread.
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
	
	public synchronized void addData(TextSprite ts){
		// Inserted one place after the round-robin cursor, or at the end of a shorter list.
		list.add(Math.min(which_text + 1, list.size()), ts);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Each message triggers one onDraw, one for each logic step.
		public void handleMessage(Message msg) {
			invalidate();
		};
	};
}
