/*
 * Stand-in for the ORB's singleton server: exports objects like sunw.orb.Server.
 */
package sunw.door;

public class SingletonServer extends sunw.orb.Server
{
}
