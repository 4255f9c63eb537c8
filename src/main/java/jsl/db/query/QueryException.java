package jsl.db.query;

/**
 * Thrown by QueryResult for a column that the result does not hold.
 */
public class QueryException extends java.lang.Exception
{

	public QueryException()
	{
		super();
	}

	public QueryException(
		String		_msg
	)
	{
		super( _msg );
	}
}
