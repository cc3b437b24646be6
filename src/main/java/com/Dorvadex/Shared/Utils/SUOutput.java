/*
 * Holds what one su command produced: its output lines, its exit code and whether it ran, as
 * filled in by RootUtils.executeCommandForOutput.
 */
package com.Dorvadex.Shared.Utils;

import com.Dorvadex.Shared.Log.ClassLogger;

import java.util.ArrayList;

/**
 * A data holder class that hold the prompted result of a command ran through the SU 
 */
public class SUOutput 
{
	private ArrayList<String> _lines;
	private int _exitCode;
	private boolean _executed;
	
	/**
	 * The exit code starts at 0 and executed at false, so check executed() before trusting the
	 * code.
	 */
	public SUOutput()
	{
		_lines = new ArrayList<String>();
		_exitCode = 0;
		_executed = false;
	}
	
	public void addOutputLine(String outputLine)
	{
		_lines.add(outputLine);
	}
	
	/**
	 * Returns the internal list itself, so any changes the caller makes show up here.
	 */
	public ArrayList<String> getLines()
	{
		return _lines;
	}
	
	public int getExitCode()
	{
		return _exitCode;
	}
	
	public void setExitCode(int exitCode)
	{
		_exitCode = exitCode;
	}
	
	public boolean executed()
	{
		return _executed;
	}
	
	public void setExecuted(boolean executed)
	{
		_executed = executed;
	}
	
	public void log()
	{
		ClassLogger logger = new ClassLogger(SUOutput.class,"Root");
		
		StringBuilder sb = new StringBuilder();
		sb.append("Executed: " + _executed + ", exit code: " + _exitCode + ", Output:\n");
		for(String line : _lines)
			sb.append(line + "\n");
		
		logger.d(sb.toString());
	}	
}
