package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView showing one part of a card cut for a flip puzzle. Coordinate names the part: "0" or
 * "1" the top or bottom half, "00", "01", "10", "11" the quarter by row then column. After
 * setup() the picture is scaled to fit and pushed against the sides that face the card's centre,
 * so neighbouring parts meet there as one card.
 */
public class Puzzle_ImageView extends ImageView {

	/**
	 * Read on every placement, so set it before setup(). Changing it later takes effect at the
	 * next picture or size change.
	 */
	public String Coordinate;

	public Puzzle_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Switches to placing the picture by Coordinate, now and whenever the picture or size changes.
	 */
	public void setup() {
		// placeImage does nothing in any other scale type, and the image matrix is only used in
		// MATRIX.
		setScaleType(ScaleType.MATRIX);
		placeImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also reached from ImageView's constructor for a src attribute; Coordinate is still null
		// then, so nothing is placed.
		placeImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeImage();
	}

	/**
	 * Scales the picture to fit inside the padding and spends the spare room on the outer side:
	 * a top row ("0", "0x") goes to the bottom, a bottom row to the top, a left column ("x0") to
	 * the right, a right column to the left; a half is centred across.
	 */
	private void placeImage() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// ImageView applies the matrix inside the padding, so offsets count from the padded
		// corner.
		if (Coordinate == null || Coordinate.isEmpty() || getScaleType() != ScaleType.MATRIX
				|| d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0) {
			return;
		}
		// A 200x100 view showing a 100x100 picture gives scale 1, spareX 100 and spareY 0; for
		// "00" the picture moves 100 px right.
		float scale = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
		float spareX = vw - d.getIntrinsicWidth() * scale;
		float spareY = vh - d.getIntrinsicHeight() * scale;
		// A first character of '0' marks the top row, which sits against its bottom edge.
		float dy = Coordinate.charAt(0) == '0' ? spareY : 0;
		float dx = Coordinate.length() < 2 ? spareX / 2 : (Coordinate.charAt(1) == '0' ? spareX : 0);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		// Rounded so the inner edge lands on a whole pixel.
		m.postTranslate(Math.round(dx), Math.round(dy));
		setImageMatrix(m);
	}
}
