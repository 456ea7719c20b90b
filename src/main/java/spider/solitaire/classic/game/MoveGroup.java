/*
 * Tracks a card group being dragged. start records the touch point and its offset from the group,
 * move repositions the group once the finger has gone far enough, and release ends the drag and
 * turns the start timestamp into a duration. Recent step sizes are sampled so isFling can detect a
 * quick flick after release; reset clears those samples, which start does not.
 */
package spider.solitaire.classic.game;

import android.graphics.Canvas;

import spider.solitaire.classic.Drawable;

public class MoveGroup implements Drawable {
	private CardGroup group;
	private boolean moved;
	private boolean newMoved;
	
	private float lastX;
	private float lastY;
	private float startX;
	private float startY;
	private float offsetX;
	private float offsetY;
	private long time;
	
	private float dist2;
	private Speed speed;
	
	public MoveGroup() {
		this(1.0f);
	}
	
	public MoveGroup(float density) {
		// A squared threshold of 10 density-scaled pixels: with density 2 it is 400, so the group
		// stays put until the finger is 20 pixels from the start.
		dist2 = 100f * density * density;
		speed = new Speed(density);
	}
	
	public boolean isMoving() {
		return group != null;
	}
	
	public CardGroup getGroup() {
		return group;
	}
	
	public void start(CardGroup group, float x, float y) {
		this.group = group;
		this.lastX = startX = x;
		this.lastY = startY = y;
		// The offset keeps the group under the finger at the same spot, so the group's corner does
		// not jump to the touch point.
		this.offsetX = x - group.getX();
		this.offsetY = y - group.getY();
		this.moved = false;
		this.newMoved = false;
		this.time = System.currentTimeMillis();
	}
	
	private void checkMoved(float x, float y) {
		float dx = x - startX;
		float dy = y - startY;
		if(dx * dx + dy * dy >= dist2)
			moved = true;
	}
	
	/**
	 * newMoved is true only on the call that crosses the threshold and false afterwards. Speed is
	 * sampled even before the threshold is reached.
	 */
	public void move(float x, float y) {
		if(!moved) {
			checkMoved(x, y);
			if(moved)
				newMoved = true;
		} else
			newMoved = false;
		
		if(moved)
			group.setPosition(x - offsetX, y - offsetY);
		
		speed.addSpeed(x - lastX, y - lastY);
		
		lastX = x;
		lastY = y;
	}
	
	public boolean newMoved() {
		return newMoved;
	}
	
	public void release() {
		group = null;
		// time now holds the drag duration in ms for isFling; before release it is the start
		// timestamp.
		time = System.currentTimeMillis() - time;
	}
	
	public boolean isFling() {
		return time < 200L && speed.isFast();
	}
	
	public void reset() {
		speed.reset();
	}
	
	public void draw(Canvas canvas) {
		if(group != null)
			group.draw(canvas);
	}
	
	/**
	 * A ring of the last four squared step lengths; it counts as fast when any exceeds
	 * 400*density², that is, a step longer than 20 density-scaled pixels.
	 */
	private static class Speed {
		private static final int SPEED_COUNT = 4;
		
		private float[] mSpeed;
		private int mIdx;
		private float dist2;
		
		public Speed(float density) {
			mSpeed = new float[SPEED_COUNT];
			dist2 = 400f * density * density;
		}
		
		public void reset() {
			mIdx = 0;
			for(int i = 0; i < SPEED_COUNT; i++)
				mSpeed[i] = 0;
		}
		
		public void addSpeed(float dx, float dy) {
			mSpeed[mIdx] = dx * dx + dy * dy;
			mIdx = (mIdx + 1) % SPEED_COUNT;
		}
		
		public boolean isFast() {
			for(int i = 0; i < SPEED_COUNT; i++) {
				if(mSpeed[i] > dist2)
					return true;
			}
			return false;
		}
	}
}
