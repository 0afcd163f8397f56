/*
 * Holds one Runnable in a public mutable field, which is null until assigned.
 */
package unnamed;

public final class Task2 {
   public Runnable task;
}
