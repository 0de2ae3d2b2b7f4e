/*
 * Paints a chat message bubble as a filled rounded rectangle with a triangular pointer on its left
 * or right side. The gravity picks the side and supplies the fill color. Sizes come from dimension
 * resources read once in the constructor. Each draw call recomputes the rectangle and the pointer
 * from the current canvas size, so the bubble stretches with the view. The rectangle is shrunk by
 * the pointer width and shifted so that the pointer sits in the freed strip.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import co.taltevio.weltalia.R;

/**
 * Message bubble Drawable class with pointer and colors based on gravity
 * Gravity either LEFT or RIGHT
 */
public class MessageBubbleDrawable extends Drawable
{
	private final MessageBubbleGravity messageBubbleGravity;

	/**
	 * Width and height both come from the same dimension, so the pointer is an isosceles triangle
	 * as wide as it is tall.
	 */
	private final int pointerWidth;
	private final int pointerHeight;
	private final int pointerTopOffset;
	/**
	 * Used as both corner radii of the rounded rectangle.
	 */
	private final int messageBubbleCornerAngle;

	private final Paint paint;

	public MessageBubbleDrawable(Context context, MessageBubbleGravity messageBubbleGravity)
	{
		this.pointerWidth = (int) context.getResources().getDimension(R.dimen.message_bubble_pointer_size);
		this.pointerHeight = (int) context.getResources().getDimension(R.dimen.message_bubble_pointer_size);
		this.pointerTopOffset = (int) context.getResources().getDimension(R.dimen.message_bubble_pointer_offset);
		this.messageBubbleCornerAngle = (int) context.getResources().getDimension(R.dimen.message_bubble_angle);
		this.messageBubbleGravity = messageBubbleGravity;
		paint = new Paint();
		// Only the background color of the gravity is applied; a single fill paint draws both the
		// rectangle and the pointer.
		paint.setColor(ContextCompat.getColor(context, messageBubbleGravity.background));
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(@NonNull Canvas canvas)
	{
		// The rectangle is drawn first and the pointer second, both with the same paint, so they
		// merge into one shape.
		final RectF rectangle = calculateRectangle(canvas, messageBubbleGravity);
		canvas.drawRoundRect(rectangle, messageBubbleCornerAngle, messageBubbleCornerAngle, paint);

		final Path path = calculatePointerPath(canvas, messageBubbleGravity);
		canvas.drawPath(path, paint);
	}

	@Override
	public void setAlpha(@IntRange(from = 0, to = 255) int alpha)
	{
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter)
	{
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.OPAQUE;
	}

	private Path calculatePointerPath(Canvas canvas, MessageBubbleGravity messageBubbleGravity)
	{
		final int xStartPoint;
		final int xMidPoint;

		// On the left, the triangle base lies at x = pointerWidth and the tip at x = 0. On the
		// right, with a 200 px canvas and a 10 px pointer, the base is at 190 and the tip at 200.
		if (messageBubbleGravity == MessageBubbleGravity.LEFT) {
			xStartPoint = pointerWidth;
			xMidPoint = 0;
		} else {
			xStartPoint = canvas.getWidth() - pointerWidth;
			xMidPoint = canvas.getWidth();
		}

		Path path = new Path();
		path.moveTo(xStartPoint, pointerTopOffset);
		path.lineTo(xStartPoint, pointerTopOffset + pointerHeight);
		// The tip sits halfway down the base, using integer division; a height of 9 and an offset
		// of 4 put it at y = 8.
		path.lineTo(xMidPoint, pointerHeight / 2 + pointerTopOffset);
		path.lineTo(xStartPoint, pointerTopOffset);
		path.close();
		return path;
	}

	private RectF calculateRectangle(Canvas canvas, MessageBubbleGravity messageBubbleGravity)
	{
		final int offsetStart;
		// Leaves a strip of pointerWidth for the pointer: with a 200 px canvas and a 10 px
		// pointer, LEFT spans 10 to 200 and RIGHT spans 0 to 190.
		final int width = canvas.getWidth() - pointerWidth;
		final int height = canvas.getHeight();
		if (messageBubbleGravity == MessageBubbleGravity.LEFT) {
			offsetStart = pointerWidth;
		} else {
			offsetStart = 0;
		}
		return new RectF(offsetStart, 0, offsetStart + width, height);
	}

	/**
	 * Pairs each side with its background, content and footer color resources.
	 */
	public enum MessageBubbleGravity
	{
		LEFT(R.color.listItemBubbleLeft_default_background,
				R.color.listItemBubbleLeft_default_content,
				R.color.listItemBubbleLeft_default_footer),

		RIGHT(R.color.listItemBubbleRight_default_background,
				R.color.listItemBubbleRight_default_content,
				R.color.listItemBubbleRight_default_footer);


		private int background;
		private int content;
		private int footer;

		MessageBubbleGravity(@ColorRes int background, @ColorRes int content, @ColorRes int footer)
		{
			this.background = background;
			this.content = content;
			this.footer = footer;
		}

		public int background()
		{
			return background;
		}

		public int content()
		{
			return content;
		}

		public int footer()
		{
			return footer;
		}

	}
}
