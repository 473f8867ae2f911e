/*
 * Draws a four-piece picture puzzle. A random drawable is scaled into a reference image and cut
 * into quarters, and the quarters start as boxes on a grid of seven outlined cells: one box in the
 * top-left cell, three in a 2x2 target whose top-left cell is left empty. onSizeChanged builds the
 * image, cells and boxes, which must exist before the first draw or touch. onTouchEvent drags the
 * first box of bitmapArray, snaps it into a cell or sends it back, then checks whether every box
 * is placed. onDraw paints everything and, once all are placed, outlines the target and finishes
 * FixImagePuzzleActivity.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class JigsawCanvasView extends View {
	private Paint paintStroke;
	/**
	 * Touch handling reorders this array and only ever moves or tests element 0.
	 */
	private Box[] bitmapArray = new Box[4];
	private int scaledImageHeight;
	private int scaledImageWidth;
	/**
	 * Quarters of scaledImage: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
	 */
	Bitmap[] bitmaps = new Bitmap[4]; 

	private boolean isIntersecting = false;
	private boolean isDone = false;
	private Bitmap bmp = null;
	private Paint textPaint;
	private float x;
	private float y;
	private Paint.FontMetrics fm;
	/**
	 * False on large screens, where divideImage moves the grid to the right of the reference
	 * image.
	 */
	private boolean mobile = true;
	private int customMargin = 0;

	private boolean onImageFlag = false;
	/**
	 * 
	 * @param context the context
	 * @param attrs   the attributes
	 */
	public JigsawCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// transparentPaint and dottedPaint can be used here because field initializers run before
		// the constructor body, even those declared further down.
		transparentPaint.setAlpha(200);

		dottedPaint.setColor(Color.WHITE);
		dottedPaint.setStrokeWidth(3);
		dottedPaint.setStyle(Style.STROKE);

		paintStroke = new Paint();
		paintStroke.setColor(Color.CYAN);
		paintStroke.setStrokeWidth(7);
		paintStroke.setStyle(Style.STROKE);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(40);
		fm = new Paint.FontMetrics();
		textPaint.setTextAlign(Align.CENTER);
		textPaint.getFontMetrics(fm);
		
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            mobile = false;
        }
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		canvasHeight = h;
		canvasWidth = w;

		mPreviosRect = new RectF();

		int randomNumber = getRandomInt(1, 5); 
		if(randomNumber == 1){
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.parrot);
		} else if(randomNumber == 2 ){
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.coffee); 
		} else if (randomNumber == 3){
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.coffee_nice);
		} else if (randomNumber == 4){
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.flower);
		} else if (randomNumber == 5){
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.sun);
		}

		final Bitmap bitmap = bmp.copy(Bitmap.Config.RGB_565, true);

		if(mobile){
			// On phones the image spans the width and half the height less margins; on large
			// screens it takes half the width, leaving room for the shifted grid.
			scaledImage = Bitmap.createScaledBitmap(bitmap, (canvasWidth-margin*2), (canvasHeight/2)-margin*2, true);
		} else {
			scaledImage = Bitmap.createScaledBitmap(bitmap, (canvasWidth/2)-margin*2, (canvasHeight/2)-margin*2, true);
		}

		divideImage();

		// Centre of rect 1, the top strip, where onDraw writes the label.
		x = rectsPositions.get(1).left + (rectsPositions.get(1).right - rectsPositions.get(1).left)/2;
		y = rectsPositions.get(1).top + (rectsPositions.get(1).bottom - rectsPositions.get(1).top)/2;

		super.onSizeChanged(w, h, oldw, oldh);
	}


	private int margin = 20;

	private Bitmap scaledImage;
	private int canvasHeight;
	private int canvasWidth;
	private Paint transparentPaint = new Paint();
	private Paint dottedPaint = new Paint();

	/**
	 * Seven cells from divideImage: 0 top-left, 1 strip over the two right columns of row 0, 2
	 * strip over the lower two rows of column 0, then 3 to 6 the 2x2 target in row order.
	 */
	private ArrayList<RectF> rectsPositions = new ArrayList<RectF>();

	/**
	 * Quarter indices already drawn by getRandomNumber for the current layout.
	 */
	private ArrayList<Integer> randomNumberArray = new ArrayList<Integer>();

	/**
	 * Position of the dragged box when the touch began, restored when a drop is rejected.
	 */
	private RectF mPreviosRect;

	private void divideImage() {
		// A later size change lays the grid and the pieces out afresh.
		rectsPositions.clear();
		randomNumberArray.clear();
		scaledImageHeight = scaledImage.getHeight();
		scaledImageWidth = scaledImage.getWidth();

		if(mobile){
			customMargin = margin;
		} else {
			customMargin = scaledImageWidth + (margin*2);
		}

		// the puzzle grid starts below the reference image
		int marginTop = margin*2 + scaledImageHeight;

		// The first box starts in the top-left cell. Example: phone canvas 1080 by 1920, margin
		// 20: image 1040 by 920, marginTop 960, so this cell is 20, 960, 366, 1266.
		RectF rectBitmap = new RectF(customMargin, marginTop+scaledImageHeight*0/3,
				customMargin + scaledImageWidth/3, marginTop+scaledImageHeight*1/3);

		RectF rect0 = new RectF(customMargin, marginTop+scaledImageHeight*0/3,
				customMargin + scaledImageWidth/3, marginTop+scaledImageHeight*1/3);
		rectsPositions.add(rect0);

		RectF rect1 = new RectF(customMargin + 1*scaledImageWidth/3, marginTop+scaledImageHeight*0/3,
				customMargin + 3*scaledImageWidth/3, marginTop+scaledImageHeight*1/3);
		rectsPositions.add(rect1);


		RectF rect2 = new RectF(customMargin, marginTop+scaledImageHeight*1/3,
				customMargin + 1*scaledImageWidth/3, marginTop+scaledImageHeight*3/3);
		rectsPositions.add(rect2);

		// Each quarter is later drawn into a cell a third of the image per side, so drawBitmap
		// scales it to fit.
		for ( int i = 0 ; i < 2; i++ ) {
			Bitmap bmp = Bitmap.createBitmap( scaledImage, 0, i*(scaledImageHeight/2), scaledImageWidth/2, scaledImageHeight/2 );
			bitmaps[2*i] = bmp;
			bmp = Bitmap.createBitmap( scaledImage, scaledImageWidth/2 , i*(scaledImageHeight/2), scaledImageWidth/2, scaledImageHeight/2 );
			bitmaps[2*i+1] = bmp;
		}

		// Box slots 0 to 3 start in cells 0, 4, 5 and 6 of rectsPositions; target cell 3 stays
		// empty as the first drop spot.
		for (int i = 0 ; i < 2 ; i++ ){

			if( i == 1 ){
				rectBitmap = new RectF(customMargin + (scaledImageWidth/3), marginTop+((i+1)*scaledImageHeight/3),
						customMargin + (2*scaledImageWidth/3), marginTop+((i+2)*scaledImageHeight/3));
			}
			// A box's value is its quarter index plus one, matching the counter j in
			// checkIfPresentInAnyRect: value 1 belongs in cell 3, value 4 in cell 6.
			int index = getRandomNumber(2*i);

			Box box = new Box(bitmaps[index], rectBitmap, index+1, 2*i);
			bitmapArray[2*i] = box;

			rectBitmap = new RectF(customMargin + (2*scaledImageWidth/3),  marginTop+((i+1)*scaledImageHeight/3),
					customMargin + (3*scaledImageWidth/3), marginTop+((i+2)*scaledImageHeight/3));
			int index2 = getRandomNumber(2*i + 1);
			Box box2 = new Box(bitmaps[index2], rectBitmap, index2+1, 2*i+1); 

			// getRandomNumber bars each slot from its own index except slot 3, so only the
			// bottom-right cell can start with its own quarter, and that box then counts as
			// placed.
			if ( 2*i+1 == 3 && index2 == 3  ) {
				box2.setCorrectlyPlaced(true);
			} 
			bitmapArray[2*i+1] = box2;
		}

		// Adds cells 3 to 6, the two right columns of rows 1 and 2.
		for(int i = 1 ; i < 3 ; i++){

			RectF rect3 = new RectF(customMargin + (scaledImageWidth/3), marginTop+ scaledImageHeight*i/3,
					customMargin + (2*scaledImageWidth/3), marginTop+((i+1)*scaledImageHeight/3));
			rectsPositions.add(rect3);
			RectF rect4 = new RectF(customMargin + (2*scaledImageWidth/3), marginTop+scaledImageHeight*i/3,
					customMargin + (3*scaledImageWidth/3), marginTop+((i+1)*scaledImageHeight/3));
			rectsPositions.add(rect4);
		}

		System.out.println("Random Array : "+randomNumberArray);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		// Reference image at the top, drawn partly transparent through alpha 200.
		canvas.drawBitmap(scaledImage, margin, margin/2, transparentPaint);

		for (int i = 6 ; i >= 0 ; i--){
			canvas.drawRect(rectsPositions.get(i), dottedPaint);
		}


		// Drawn from last to first so bitmapArray[0], the box being dragged, lands on top.
		for (int j = 3 ; j >= 0 ;j--) {
			canvas.drawBitmap(bitmapArray[j].getBmp(), null , bitmapArray[j].getPosition(), null);
		}


		// Moving the baseline by half of ascent plus descent centres the text vertically on y.
		canvas.drawText("Fix Image", x, y+ -(fm.ascent + fm.descent) / 2, textPaint);

		if(isDone){
			// Outline from cell 3's top-left to cell 6's bottom-right covers the whole target.
			canvas.drawRect(rectsPositions.get(3).left, rectsPositions.get(3).top, rectsPositions.get(6).right, rectsPositions.get(6).bottom, paintStroke);
			onSuccess();
		}

	}

	/**
	 * Returns result code 1; the casts need the view's context to be a FixImagePuzzleActivity.
	 */
	private void onSuccess() {
		Intent returnIntent = new Intent();
		((FixImagePuzzleActivity)getContext()).setResult(1,returnIntent);
		((FixImagePuzzleActivity)getContext()).finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		boolean mTouchAnyRect = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			checkIfTouchingAnyRect(x,y);

			// Saved after the sort, so it records whichever box now sits at index 0.
			mPreviosRect.set(bitmapArray[0].getPosition());

			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:

			// Moves only when the press started inside a box.
			if(isIntersecting)
				moveRect(bitmapArray[0].getPosition(), x, y);

			break;

		case MotionEvent.ACTION_UP:
			if(isIntersecting){
				checkIfPresentInAnyRect(bitmapArray[0].getPosition(), mPreviosRect);
			}
			// mTouchAnyRect is false here, so the box returns to mPreviosRect unless it overlaps a
			// cell and no strip.
			checkIfTouchAnyRect(mTouchAnyRect, 0);

			isIntersecting = false;

			// Once true, the next onDraw finishes the activity.
			isDone = checkIfDone();

			invalidate();
			break;
		}
		return true;
	}


	private void checkIfTouchAnyRect(boolean mTouchAnyRect, int j) {
		for (int i = j ; i < rectsPositions.size() ; i++){
			if(i == 1 || i == 2){
				// intersect shrinks the box to the overlap, but set then overwrites it with the
				// start position.
				boolean returnpPosition = bitmapArray[0].getPosition().intersect(rectsPositions.get(i));
				if (returnpPosition) {
					bitmapArray[0].getPosition().set(mPreviosRect);
					break;
				}

			} else {
				if(RectF.intersects(bitmapArray[0].getPosition(), rectsPositions.get(i))){
					mTouchAnyRect = true;
				}
			}
		}

		if(!mTouchAnyRect){
			bitmapArray[0].getPosition().set(mPreviosRect);
		}
	}


	/**
	 * True only when all four boxes are flagged as correctly placed.
	 */
	private boolean checkIfDone(){
		boolean flag = true;

		for(int j = 0 ; j < bitmapArray.length ; j++ ){
			if(!bitmapArray[j].isCorrectlyPlaced()){
				flag = false;
				break;
			}
		}

		return flag;
	}

	private void checkIfPresentInAnyRect(RectF position, RectF mPreviousRect) {

		RectF rectOriginal = new RectF(position);

		// Full box area, taken before intersect can shrink position.
		float area = rectOriginal.width() * rectOriginal.height();

		int i = 0;
		int j = 0;
		// j counts only cells 0, 3, 4, 5 and 6, so it is 0 for the top-left cell and 1 to 4 for
		// the target cells.
		for ( RectF rectF : rectsPositions ){

			if(i != 1 && i != 2){
				// On overlap, intersect turns position into the overlap itself, so its width times
				// height is the overlap area.
				if (position.intersect(rectF)) {
					float areaIntersection = position.width() * position.height();

					onImageFlag =false;

					// Starts at 1 because index 0 is the box being dropped.
					for(int k=1; k < bitmapArray.length; k++){
						if(RectF.intersects(rectF, bitmapArray[k].getPosition())){
							onImageFlag =true;
						}
					}

					Log.d("AreaIntersection", "AreaIntersection : " +areaIntersection );
					Log.d("Area", "Area : " +area*.10 );
					// More than 10% overlap snaps the box into the cell unless another box already
					// sits there, in which case it goes back to its start and does not count as placed.
					if(areaIntersection > area*.10){
						// Example: a 346 by 306 box has area 105876, so more than 10587.6 square
						// pixels of overlap snap it and a 100 by 100 overlap doesn't.
						if(!onImageFlag){
							bitmapArray[0].getPosition().top = rectF.top;
							bitmapArray[0].getPosition().left = rectF.left;
							bitmapArray[0].getPosition().right = rectF.right;
							bitmapArray[0].getPosition().bottom = rectF.bottom;						
						} else {
							bitmapArray[0].getPosition().set(mPreviousRect);
						}

						if(j == bitmapArray[0].getValue() && !onImageFlag){
							bitmapArray[0].setCorrectlyPlaced(true);
						} else {
							bitmapArray[0].setCorrectlyPlaced(false);
						}
						break;
					} else {

						bitmapArray[0].setCorrectlyPlaced(false);

						// Undoes intersect's shrink so the next cell is tested against the full
						// box.
						bitmapArray[0].getPosition().top = rectOriginal.top;
						bitmapArray[0].getPosition().left = rectOriginal.left;
						bitmapArray[0].getPosition().right = rectOriginal.right;
						bitmapArray[0].getPosition().bottom = rectOriginal.bottom;
					}				
				} else {
					bitmapArray[0].setCorrectlyPlaced(false);
				}
				j++;
			}
			i++;
		} 
	}

	private void moveRect(RectF r, float x, float y)
	{
		// Centres a box a third of the image in each direction on the finger; a 1040 wide image
		// gives a half-width of 1040/6 = 173.
		r.top = y - scaledImage.getHeight()/6;
		r.left = x - scaledImage.getWidth()/6;
		r.right = scaledImage.getWidth()/6 + x;
		r.bottom = scaledImage.getHeight()/6 + y;
		invalidate();
	}


	private void checkIfTouchingAnyRect(float x , float y ){

		// If no box holds the point this stays 0, so no rank changes before the sort.
		int previousPosition = 0;

		for (int i=0; i < bitmapArray.length; i++){

			if ( bitmapArray[i].getPosition().contains(x,y)){
				// The touched box gets rank 0 and each box before it in the array has its rank
				// raised by one.
				bitmapArray[i].setRank(0);
				previousPosition = i;
				isIntersecting = true;
				break;
			}

		}
		for(int j = 0 ; j < previousPosition ; j++){
			bitmapArray[j].setRank(bitmapArray[j].getRank()+1);
		}

		Arrays.sort(bitmapArray);
	}


	/**
	 * Draws distinct values 0 to 3 across calls, skipping i except when i is 3; divideImage clears
	 * randomNumberArray before its four calls.
	 */
	private int getRandomNumber(int i) {
		Random randomGenerator = new Random();

		int random;
		do {
			random = randomGenerator.nextInt(4);
		} while(randomNumberArray.contains(random) || ((random == i) && (i != 3)));

		randomNumberArray.add(random);
		return random;
	}

	private int getRandomInt(int min, int max) {
		// The floor of a value in [min, max+1) gives min to max inclusive, here 1 to 5.
		return (int) Math.floor((Math.random() * (max - min + 1)) + min);
	}

	public void onDestroy() {
		bmp.recycle();
	}
}
