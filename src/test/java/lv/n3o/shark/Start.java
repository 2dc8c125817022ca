package lv.n3o.shark;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The host's part: launches SharkMain under Robolectric and prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void main(){
		SharkMain shark = Robolectric.buildActivity(SharkMain.class).setup().get();
		// Output lines follow this id order, and each id must name a TextView or the cast throws.
		for(int id : new int[] {R.id.txtParam, R.id.txtStatus, R.id.txtFilename, R.id.txtFilesize, R.id.txtLog}){
			System.out.println(((TextView) shark.findViewById(id)).getText());
		}
	}
}
