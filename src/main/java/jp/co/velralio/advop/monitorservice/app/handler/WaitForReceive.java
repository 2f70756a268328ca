/*
 * Generic holder pairing one element with a received flag that starts false and becomes true only
 * through receive(). Outside this package, newInstance is the way to create one because the
 * constructor is package-private.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

public class WaitForReceive<E>
    {
    private E mElement;
    private boolean mReceived;

    public static <E> WaitForReceive<E> newInstance(E e)
	{
	return new WaitForReceive<E>(e);
	}

    WaitForReceive(E e)
	{
	mElement = e;
	mReceived = false;
	}

    public E get()
	{
	return mElement;
	}

    public void receive()
	{
	mReceived = true;
	}

    public boolean isReceive()
	{
	return mReceived;
	}

    @Override
    public String toString()
	{
	StringBuilder builder = new StringBuilder();
	builder.append("WaitForReceive[");
	builder.append("mElement=");
	builder.append(mElement);
	builder.append(", ");
	builder.append("mReceived=");
	builder.append(mReceived);
	builder.append("]");
	return builder.toString();
	}
    }
