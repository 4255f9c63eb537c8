package jsl.db.connectionPool;

/**
 * Thrown by ConnectionPool when its settings can't be read or no connection can be had.
 */
public class ConnectionPoolException extends java.lang.Exception
{

	public ConnectionPoolException()
	{
		super();
	}

	public ConnectionPoolException(
		String		_msg
	)
	{
		super( _msg );
	}
}
