/*
 * Simulates a one-dimensional fling. startFling sets the position and a scaled starting velocity.
 * Each update call then advances time by a clamped step, and integrate moves the position, pulls
 * it back toward the [minPosition, maxPosition] range and decays the velocity. setRange sets the
 * range and chooses which bound halts the motion. isSettled tells a caller when the motion has
 * died down inside the range.
 */
package com.draratro.evc.app.launcher.settings;

public abstract class FlingDynamics {
    protected static float slowFactor = 0.4f;
    protected static float mediumFactor = 1.2f;
    protected static float fastFactor = 2.4f;
    protected static float normalFactor = 1.0f;

    protected float position;
    protected float maxPosition = Float.MAX_VALUE;
    protected float minPosition =-Float.MAX_VALUE;
    protected long lastTime = 0;
    protected long elapsed = 0;

    private float settleCounter = 50.0f;
    protected boolean finished = false;
    private int period = 500;
    protected boolean clampToMin = true;

    public float bounceFactor = normalFactor;
    public float friction = slowFactor;

    public float startVelocity = 0.0f;
    public float velocity = 0.0f;
    float accelerationRate = 0.6f;
    float decayRate = 0.9f;
    protected float origin = 0.0f;

    public FlingDynamics() {
    }

    public float getPosition() {
        return position;
    }

    /**
     * Replaces the range and clears finished and elapsed. With minToMax true, integrate stops the
     * motion at the lower bound; with false, at the upper bound.
     */
    public void setRange(float min1, float max, boolean minToMax, float bounceFactor1) {

        maxPosition = max;
        minPosition = min1;
        settleCounter = 0;

        clampToMin = minToMax;
        finished = false;
        elapsed = 0;
    }

    /**
     * The incoming velocity is divided by 1000/period using integer division. With period 500 that
     * divisor is 2, so a fling of 800 starts at 400.
     */
    public void startFling(float pos, long time, float velo) {
        origin = pos;
        velocity = (float)(velo / (1000/period));
        startVelocity = velocity;
        position = pos;
        elapsed = (long)(0.00 * 1000);
    }

    /**
     * Each step adds 0.6 times the displacement back into range to the velocity, then moves by
     * velocity times the step in seconds. Velocity is multiplied by 0.9 unless the chosen bound
     * was hit, which pins the position there with zero velocity. Example: a velocity of 400 over a
     * step of 16 moves 6.4 and leaves 360.
     */
    protected void integrate(int timeStep) {

        velocity += computeDisplacement() * accelerationRate;

        if (clampToMin == true) {
            position += velocity * timeStep / 1000;
            if (position <= minPosition) {
                position = minPosition;
                velocity = 0.0f;
                return;
            }
        } else {
            position += velocity * timeStep / 1000;
            if (position >= maxPosition) {
                position = maxPosition;
                velocity = 0.0f;
                return;
            }
        }
        velocity *= decayRate;
    }

    public void update(long time) {
        // The step is forced to 50 when it is over 50 or not positive. This also covers the first
        // call, when lastTime is still 0.
        int timeStep = (int)(time - lastTime);

        if(timeStep > 50 || timeStep <= 0 ) {
            timeStep = 50;
        }
        integrate(timeStep);

        elapsed += timeStep;
        lastTime = time;
    }

    public boolean isSettled(float velocityEps, float depositionEps) {
        boolean v = Math.abs(velocity) < velocityEps;
        // True when the position lies inside the range widened by depositionEps on each side.
        boolean s = (((position - depositionEps) < maxPosition) && ((position + depositionEps ) > minPosition) );
        return v && s;
    }

    protected float computeDisplacement() {

        float displacement = 0.0f;

        if (position > maxPosition) {
            displacement = maxPosition - position;
        }
        else if (position < minPosition) {
            displacement = minPosition - position;
        }


        // Inside the range the displacement is 0, so this also marks the motion finished there.
        if (Math.abs(displacement) < 0.5) {
            settleCounter = 0;
            finished = true;
        }

        return displacement;
    }
}
