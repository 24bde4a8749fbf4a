/*
 * Removes the help bubble of the MainStage assigned to stage.
 */
package com.galravo.stages;

class RemoveInstructionTask implements Runnable
{
	MainStage stage;

	@Override 
	public void run()
	{
		stage.gInstruction.remove();
	}
}
