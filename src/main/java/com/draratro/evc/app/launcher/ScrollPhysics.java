/*
 * Computes a one-dimensional fling that moves position toward minValue as the target under
 * constant deceleration. start sets the target, the far end (maxValue) and the direction.
 * startFling then derives a peak velocity and a starting elapsed time, and each advance call moves
 * the elapsed time forward and recomputes position. getRemaining and isOutOfBounds report when the
 * motion has settled.
 */
package com.draratro.evc.app.launcher;

public abstract class ScrollPhysics
{
	protected float minValue       = Float.MAX_VALUE;
	protected float maxValue  = -Float.MAX_VALUE;
	
	protected float position;
	
	protected long startTime   = 0;
	protected long duration    = 0;

	public    float acceleration = defaultAcceleration;
	
	public    float peakVelocity = 0f;
	
	private   float offset        = 50;
	protected float startPosition = 0;
	
	protected boolean isFinished = false;
	protected boolean descending = true;
	
	protected static float defaultFriction     = 0.4f;
	protected static float defaultAcceleration = 1.0f;

	public  float friction                     = defaultFriction;
	
	public ScrollPhysics()
	{
	}

	public float getPosition()
	{
		return position;
	}
	
	public void start(float from, float to, boolean descending, float velocity)
	{
		minValue   = from;
		maxValue   = to;
		offset     = 0;
		this.descending = descending;
		
		isFinished = false;
		duration   = 0;
	}
	
	public void startFling(float current, long startTime)
	{
		this.startPosition = this.maxValue;
		
		float height   = Math.abs(minValue - this.maxValue);
		float leftover = height - Math.abs(minValue - current);
		
		friction       = defaultFriction;
		acceleration   = defaultAcceleration;
		
		// For height 100, friction 0.4 and acceleration 1, this gives (100 + 0.08) / 0.4 = 250.2.
		peakVelocity   = (float) ((height + acceleration * Math.pow(friction, 2) / 2) / friction);
		
		float a        = acceleration / 2;			
		// time solves peakVelocity*t + acceleration*t*t/2 = leftover, so the curve starts partway
		// along. Example: with height 100 and current 50 units from minValue, leftover is 50 and
		// time is about 0.1998 s, which gives a duration of 199 ms.
		double time    = Math.sqrt((leftover + Math.pow(peakVelocity, 2) / (2 * acceleration)) / a);
		time           = time - peakVelocity / acceleration;
		
		position = this.maxValue;
		//time is in seconds, duration in milliseconds
		duration = (long) (time * 1000);
	}

	protected void computePosition(int realDuration)
	{
		// Example: a duration of 200 ms gives a distance of 250.2*0.2 - 0.02 = 50.02, so a
		// descending fling from 100 sits at 49.98. In either direction the result is clamped at
		// minValue.
		float time = duration / 1000f;
		float distance = (float) (peakVelocity * time - acceleration * Math.pow(time, 2) / 2f);
		
		if (descending)
		{
			position = startPosition - distance;
			
			if (position <= minValue)
			{
				position = minValue;
			}
		}
		else
		{
			position = startPosition + distance;
			
			if (position >= minValue)
			{
				position = minValue;
			}
		}
	}
	
	public void advance(long currentTime)
	{
		int realDuration = (int) (currentTime - startTime);
		// Each step is clamped to 1..100 ms, so a long pause, or a first call while startTime is
		// still 0, adds 100 ms. Position is computed before this step is added to duration.
		if (realDuration > 100 || realDuration <= 0)
		{
			realDuration = 100;
		}

		computePosition(realDuration);
		duration = duration + realDuration; //take real duration for calculations
		startTime   = currentTime;
	}

	public boolean isOutOfBounds(float margin)
	{
		boolean hasStopped = Math.abs(getRemaining()) < 0.1; 
		
		boolean isOutOfBounds = false;
		
		if (descending)
		{				
			// This only counts once getRemaining shows less than 0.1 left and position minus
			// margin lies below both ends.
			isOutOfBounds = position - margin < minValue && position - margin < maxValue; 
		}
		else
		{
			isOutOfBounds = (position + margin > minValue && position + margin > maxValue);	
		}				
		
		return hasStopped && isOutOfBounds;
	}
	
	protected float getRemaining()
	{
		float remaining;
		if (descending)
		{
			remaining =  minValue - offset - position;
		}
		else
		{
			remaining =  minValue + offset - position;
		}
		
		// Within half a unit of the target, the motion is marked finished and offset drops to 0.
		if (Math.abs(remaining) < 0.5)
		{
			offset = 0;
			isFinished = true;
		}
		return remaining;
	}
}
