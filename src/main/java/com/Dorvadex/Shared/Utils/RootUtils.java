/*
 * Runs shell commands as root by starting su, writing the commands and a final exit to its input,
 * and then reading its exit code or output. acquireRoot probes su with an echo and stores in
 * AppSettings whether su exists and whether root was granted. Once su is recorded as missing,
 * later calls return false until reAcquireRoot resets that flag. The file helpers build chmod, mv,
 * cp, cat and rm commands and check the results with java.io.File.
 */
package com.Dorvadex.Shared.Utils;

import com.Dorvadex.Shared.AppSettings;
import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.DorvadexApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootUtils 
{
	public static boolean reAcquireRoot()
	{
		// Sets hasSU back to true so acquireRoot does not return early because of a failure
		// recorded earlier.
		AppSettings settings = new AppSettings();
		settings.setHasSU(true);
		
		return acquireRoot();
	}
	
	public static boolean acquireRoot()
	{
		
		boolean root = false;
		
		ClassLogger logger = new ClassLogger(RootUtils.class,"Root");
		
		if (DorvadexApplication.getCurrent().getRootRequirement() == DorvadexApplication.ApplicationRootRequirement.None)
			return false;
		
		AppSettings settings = new AppSettings();
		if (!settings.hasSU()){
			logger.d("SU not found on previous attempts, returning false");
			return false;
		}
			
		
		// -2 means the su binary itself could not be started. Recording hasSU as false makes later
		// acquireRoot calls return false without probing.
		int exitValue = RootUtils.executeCommand("echo test");
		if (exitValue == -2){
			logger.d("SU not found");
			settings.setHasSU(false);
			settings.setIsRootAcquiredOnLastAttempt(false);
			return false;
		}
		
		// Any other code, including -1 from an exception, counts as no root but leaves hasSU set,
		// so the next call probes again.
		root = exitValue == 0;
		
		logger.d("Root request returned " + root);
		
		settings.setIsRootAcquiredOnLastAttempt(root);
		
		return root;
	}
	
	public static int executeCommand(String command)
	{
		ArrayList<String> commands = new ArrayList<String>();
		commands.add(command);
		
		return executeCommands(commands);
	}
	
	/**
	 * Executes a set of commands
	 * @param commands the commands to run through SU
	 * @return exit code, -1 for exception, -2 for SU not available
	 */
	public static int executeCommands(ArrayList<String> commands)
	{
		// All commands run in one su session. Because the shell ends with a plain exit, the
		// returned code is normally that of the last command.
		int exitValue = -1;
		
		try {	                
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());	                
			
			for(String command : commands)
				os.writeBytes(command + " " + "\n");
			
			os.writeBytes("exit\n");
			os.flush();
			p.waitFor();
			
			exitValue= p.exitValue();
		}
		catch(Exception ex) 
		{   
			ClassLogger logger = new ClassLogger(RootUtils.class,"Root");
			logger.e(ex);
			
			exitValue = -1;
			
			if (ex instanceof IOException){
				String exExtract = Utils.getExceptionString(ex);
				
				// A failure to launch su is recognised only by this message text in the exception
				// string, compared ignoring case. Other exceptions stay -1.
				if (exExtract.toLowerCase().contains("Error running exec(). Command: [su]".toLowerCase()))
					exitValue = -2;
			}
		}
		
		return exitValue;
	}
	
	public static SUOutput executeCommandForOutput(String command)
	{
		SUOutput out = new SUOutput();
		
		try {	                
			Process p = Runtime.getRuntime().exec("su");
			BufferedReader  reader = new BufferedReader  ( new InputStreamReader(p.getInputStream())  );
			DataOutputStream os = new DataOutputStream(p.getOutputStream());	   
			
			os.writeBytes(command + " " + "\n");
			os.writeBytes("exit\n");
			os.flush();
			
			String inputLine;
			// Standard output is read to the end of the stream before waitFor, so the shell cannot
			// stall on a full pipe. Standard error is not collected.
			while((inputLine = reader.readLine()) != null)
				out.addOutputLine(inputLine);
				
			p.waitFor();
			
			out.setExitCode(p.exitValue());
			out.setExecuted(true);
		}
		catch(Exception ex) 
		{   
			// On any exception, executed stays false and the exit code keeps its default of 0.
			out.setExecuted(false);
		}
		
		return out;
	}
	

	
	public static void ensureExecutable(String fileToRun)
	{
		RootUtils.executeCommand("chmod 777 " + fileToRun);
	}
	
	public static void ensureExecutables(ArrayList<String> filesToRun)
	{
		ArrayList<String> commands = new ArrayList<String>();
		for(String script : filesToRun)
			commands.add("chmod 777 " + script);

		
		RootUtils.executeCommands(commands);
	}	
	
	public static void ensureReadable(String fileToRun)
	{
		RootUtils.executeCommand("chmod 666 " + fileToRun);
	}
	
	public static void ensureReadables(ArrayList<String> filesToRun)
	{
		ArrayList<String> commands = new ArrayList<String>();
		for(String script : filesToRun)
			commands.add("chmod 666 " + script);

		
		RootUtils.executeCommands(commands);
	}	
	
	public static void SIGINT(String processName)
	{
		ClassLogger logger = new ClassLogger(RootUtils.class,"Root");
		
		try 
		{   
			SUOutput out = RootUtils.executeCommandForOutput("ps " + processName);
			if (out.getLines().size() > 1)
			{
				String processIdLine = out.getLines().get(1);
				
				int firstSpace = processIdLine.indexOf(" ");
				processIdLine = processIdLine.substring(firstSpace).trim();
				String processId = processIdLine.split(" ")[0];
				String command = "kill -SIGINT " + processId;
				
				Process spr = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(spr.getOutputStream());	   
				
				os.writeBytes(command + "\n");
				os.writeBytes("exit\n");
				os.flush();
				
				spr.waitFor();
			}
		}
		catch (Exception ex)
		{
			logger.e(ex);
		}
	}

	public static boolean moveFile(String sourceFile,String destinationFile)
	{	
		String command = "mv -f " + sourceFile + " " + destinationFile;
		RootUtils.executeCommand(command);
		
		File sourcePath = new File(sourceFile);
		File destinationPath = new File(destinationFile);
		
		// fall back to copy + delete when the move did not succeed; keep the source if the copy fails
		if (destinationPath.exists() == false && copyFile(sourceFile,destinationFile) == false)
			return false;
		
		// The source is removed whenever it still exists, whether mv or the copy produced the
		// destination.
		if(sourcePath.exists())
			RootUtils.executeCommand("rm -f " + sourceFile);
		
		return destinationPath.exists();
	}
	
	public static boolean copyFile(String sourceFile,String destinationFile)
	{	
		// The source is first made readable so that cp, or the cat fallback below, can read it.
		try{RootUtils.ensureReadable(sourceFile);}catch(Exception e){}
		
		String command = "cp -f " + sourceFile + " " + destinationFile;
		RootUtils.executeCommand(command);
		
		File destinationPath = new File(destinationFile);
		
		if (destinationPath.exists() == false){
			command = "cat " + sourceFile + " > " + destinationFile;
			RootUtils.executeCommand(command);
		}
		
		return destinationPath.exists();
	}

}
