package util;

import java.io.PrintStream;

/** Prints every thread of the virtual machine, group by group. */
public class ThreadLister
{
 /** Prints the tree of thread groups, from the root group down, with each
   * thread's name, priority, and daemon and alive flags.
   */
 public static void listAllThreads(PrintStream out)
 {
  // Climbs to the group without a parent, so that every thread is listed, not only this thread's
  // group.
  ThreadGroup root=Thread.currentThread().getThreadGroup();
  while (root.getParent()!=null) root=root.getParent();
  listGroup(out, root, "");
 }

 private static void listGroup(PrintStream out, ThreadGroup g, String indent)
 {
  out.println(indent+"Thread group: "+g.getName()+"  max priority "+g.getMaxPriority());
  // enumerate fills at most the array's length, so the array is grown until it has room to spare.
  Thread[] threads=new Thread[g.activeCount()+8];
  // A result that fills the array may be cut short, so the array is doubled and enumerated again.
  int n;
  while ((n=g.enumerate(threads, false))==threads.length) threads=new Thread[threads.length*2];
  // Threads may end between enumerating and printing, so the alive flag is shown for each one.
  for (int i=0; i<n; i++)
   out.println(indent+"  Thread: "+threads[i].getName()+"  priority "+threads[i].getPriority()
     +(threads[i].isDaemon() ? "  daemon" : "")+(threads[i].isAlive() ? "  alive" : "  not alive"));
  ThreadGroup[] groups=new ThreadGroup[g.activeGroupCount()+8];
  int m;
  while ((m=g.enumerate(groups, false))==groups.length) groups=new ThreadGroup[groups.length*2];
  // enumerate is called with false, so only direct subgroups are returned and each is listed by
  // recursion.
  for (int i=0; i<m; i++) listGroup(out, groups[i], indent+"  ");
 }
}
