/*
 * Holds spring stiffness (2π/response)² and damping 4π·dampingRatio/response, fixed at
 * construction; computeVelocity advances a velocity by one time step, and the caller integrates
 * position from it.
 */
package app.ui;

/**
 * 弹簧求解器
 */
public class SpringSolver
{
  public final double damping;
  public final double stiffness;

  public SpringSolver(float dampingRatio, float response)
  {
    double period = response;
    this.stiffness = Math.pow(6.283185307179586 / period, 2.0);
    this.damping = dampingRatio * 12.566370614359172 / period;
  }

  public double computeVelocity(double velocity, float frameDuration, double target, double current)
  {
    double damping = this.damping;
    double dt = frameDuration;
    return velocity * (1.0 - damping * dt) + (float) (this.stiffness * (target - current) * dt);
  }
}
