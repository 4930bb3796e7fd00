/*
 * Puzzle screen; it adds nothing to the base Puzzle behaviour.
 */
package zenvinix.kids.edu.pro;

import android.os.Bundle;

import my.card.lib.activity.Puzzle;

public class Puzzle_C extends Puzzle
{
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);			
	}			
}
