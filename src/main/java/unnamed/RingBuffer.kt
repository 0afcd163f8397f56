/*
 * A growable FIFO queue kept in a power-of-two array, so index wraparound is a bitwise AND with
 * size minus one.
 */
package unnamed

class RingBuffer<T> {
    var elements: Array<Any?> = arrayOfNulls(16)
    var head = 0
    var tail = 0

    public fun enqueue(element: T) {
        elements[tail] = element
        tail = (tail + 1) and (elements.size - 1)
        // Head meeting tail right after a write means every slot is full, so the array doubles
        // here and head equal to tail keeps meaning empty.
        if (tail == head) {
            grow()
        }
    }

    fun grow() {

        var newElements = arrayOfNulls<Any>(elements.size shl 1)

        elements.copyInto(
            newElements,
            0,
            head,
            elements.size
        )
        // With 16 slots and head 5, slots 5–15 move to 0–10 and slots 0–4 move to 11–15.
        elements.copyInto(
            newElements,
            elements.size - head,
            0,
            head
        )

        elements = newElements

        head = 0
        tail = elements.size ushr 1

    }

    fun isEmpty():Boolean{
        return head == tail
    }
    public fun dequeue():T?{

        if(head == tail){
            return null
        }

        val element = elements[head]
        elements[head] = null
        head = (head + 1) and (elements.size - 1)
        return element as T
    }

}
