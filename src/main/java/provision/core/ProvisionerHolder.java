package provision.core;

/**
 * Keeps the one Provisioner that provisioning code shares; it starts as StubProvisioner.
 */
public class ProvisionerHolder
{
  public static Provisioner instance = new StubProvisioner();

  public static Provisioner getInstance()
  {
     return instance;
  }

  /**
   * Replaces the shared instance for all later getInstance calls. Passing null makes getInstance
   * return null.
   */
  public static void setInstance(Provisioner provisioner)
  {
      instance=  provisioner;
  }
}
