/*
 * Stand-in for the lifecycle library's MutableLiveData, which no registry here serves in a version
 * whose dependencies resolve: it holds the value it is given, without observers.
 */
package android.arch.lifecycle;

public class MutableLiveData<T> {
    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
