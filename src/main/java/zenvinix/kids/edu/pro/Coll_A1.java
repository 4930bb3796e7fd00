/*
 * Collection grid whose card taps open Card_B, filling the launch hook the base class leaves
 * empty.
 */
package zenvinix.kids.edu.pro;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.activity.Coll;

public class Coll_A1 extends Coll
{	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
    }
	
	public void StartActivity_Card(Intent it)
	{		
		it.setClass(this, Card_B.class);
		startActivity(it);			
	}	
}
