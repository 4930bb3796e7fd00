/*
 * Main screen that points the card data at cards_data_c01a and routes card and collection launches
 * to Card_B and Coll_A1.
 */
package zenvinix.kids.edu.pro;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.pro.Main;

public class Main_A extends Main
{
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public void Init()
    {
		this.HasProVersion=false;
		// Set before super.Init() so that later adapters load this array.
		this.gv.Cards_Data_Array_ResId=R.array.cards_data_c01a;
				
		super.Init();
    }
	
	public void StartActivity_Card(Intent it)
	{		
		it.setClass(this, Card_B.class);
		startActivity(it);			
	}
	
	public void StartActivity_Collection(Intent it)
	{		
		it.setClass(this, Coll_A1.class);
		startActivity(it);			
	}
}
