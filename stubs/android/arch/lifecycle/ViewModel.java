/*
 * Stand-in for the lifecycle library's ViewModel, which no registry here serves in a version whose
 * dependencies resolve: only what model/SharedViewModel uses.
 */
package android.arch.lifecycle;

public abstract class ViewModel {
}
