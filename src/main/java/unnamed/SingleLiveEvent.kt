package unnamed

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that hands each new value to each of its observers once, so a value set before a configuration
 * change is not delivered again when the screen observes anew. call() sends an event without data
 * (null), post() sets the value from any thread.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    /** Each observer's "a new value waits for it" flag, by the wrapper LiveData holds. */
    private val pending = mutableMapOf<Observer<in T>, AtomicBoolean>()

    /** The wrapper LiveData holds, by the observer the caller passed to observe. */
    private val wrappers = mutableMapOf<Observer<in T>, Observer<in T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val waiting = AtomicBoolean(false)
        val wrapper = Observer<T> { t ->
            if (waiting.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
        pending[wrapper] = waiting
        wrappers[observer] = wrapper
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
        wrappers.values.remove(observer)
        pending.remove(wrapper)
        super.removeObserver(wrapper)
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.values.forEach { it.set(true) }
        super.setValue(t)
    }

    @MainThread
    fun call() {
        value = null
    }

    fun post(value: T?) {
        postValue(value)
    }
}
