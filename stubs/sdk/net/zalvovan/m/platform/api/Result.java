// Stand-in for the platform SDK's Result: the response code of a platform call (0 is success) and
// a message saying what happened.
package net.zalvovan.m.platform.api;

public class Result
{
	private final int m_Response;
	private final String m_Message;

	Result(int response, String message)
	{
		m_Response = response;
		m_Message = message;
	}

	public boolean isSuccess()
	{
		return m_Response == 0;
	}

	public int getResponse()
	{
		return m_Response;
	}

	@Override
	public String toString()
	{
		return "Result(" + m_Response + ", " + m_Message + ")";
	}
}
