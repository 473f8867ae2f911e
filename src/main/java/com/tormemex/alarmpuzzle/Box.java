package com.tormemex.alarmpuzzle;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * One piece of the image puzzle. The position is the live rect that JigsawCanvasView moves and
 * sets; value is the target cell the piece belongs in.
 */
public class Box implements Comparable<Box> {

	private Bitmap bmp;
	private RectF position;
	private int value;
	/**
	 * Only compareTo reads rank; a lower rank sorts ahead.
	 */
	private int rank;
	/**
	 * Starts false for every new box; only setCorrectlyPlaced changes it.
	 */
	private boolean correctlyPlaced = false;

	public Box(Bitmap bmp, RectF position, int value, int rank) {
		this.bmp = bmp;
		this.position = position;
		this.value = value;
		this.rank = rank;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public RectF getPosition() {
		return position;
	}

	public int getValue() {
		return value;
	}

	public boolean isCorrectlyPlaced() {
		return correctlyPlaced;
	}

	public void setCorrectlyPlaced(boolean correctlyPlaced) {
		this.correctlyPlaced = correctlyPlaced;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Lowest rank first, so the touched box (rank 0) sorts to index 0.
	 */
	@Override
	public int compareTo(Box another) {
		// Compared directly instead of subtracting, so ranks near the int limits cannot overflow
		// into the wrong sign.
		if (rank < another.rank) {
			return -1;
		} else if (rank > another.rank) {
			return 1;
		}
		return 0;
	}
}
