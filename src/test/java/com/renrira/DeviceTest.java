/*
 * Tests of the door and alarm buttons on act_main2's equipment rows, run against the camera that
 * connected_area starts; connect() makes a fresh connected area before each test. command() clears
 * a row's status text, presses one of its three buttons and waits until act_main2.is_code_running
 * is 0 again with new text, so each assertion sees that command's reply only.
 */
package com.renrira;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/** The door and alarm commands of the equipment rows. */
public class DeviceTest extends app_case {
	act_main2 area;

	@Before
	public void connect() throws Exception {
		area = connected_area();
	}

	/** Presses button n of a row and waits for the command's status text. */
	String command(int tab, int row, int n) throws Exception {
		View r = row(area, tab, row);
		TextView status = (TextView) r.findViewById(R.id.tv_status);
		status.setText("");
		r.findViewById(new int[] { R.id.equip_bt0_iv, R.id.equip_bt1_iv, R.id.equip_bt2_iv }[n]).performClick();
		// Both conditions are checked: the flag is also 0 before the command starts, and the text
		// is cleared above so old text cannot pass.
		until(() -> act_main2.is_code_running == 0 && status.length() > 0);
		return status.getText().toString();
	}

	@Test
	public void door_open_is_written_then_read_back_as_opened() throws Exception {
		assertEquals(area.getString(R.string.opened), command(1, 0, 0));
		// The request log shows the command as a two-byte URL-encoded write for this user.
		assertEquals(true, camera.requests.toString().contains("/write_comm.cgi?user=admin&pwd=***&data=%01%82&length=2"));
	}

	@Test
	public void each_reply_code_sets_its_status_text() throws Exception {
		assertEquals(area.getString(R.string.closed), command(1, 0, 2));
		assertEquals(area.getString(R.string.opened), command(1, 1, 0));
		assertEquals(area.getString(R.string.closed), command(1, 1, 1));
		assertEquals(area.getString(R.string.fang_opened), command(2, 0, 0));
		assertEquals(area.getString(R.string.fang_closed), command(2, 0, 1));
		assertEquals(area.getString(R.string.enrolled), command(2, 0, 2));
	}

	@Test
	public void wrong_password_marks_the_status_unavailable_with_a_toast() throws Exception {
		// With a wrong password the reply fails, so the row shows status_unavailable instead of a
		// state and a toast explains it.
		cfg.a_password = "wrong";
		assertEquals(area.getString(R.string.status_unavailable), command(2, 0, 0));
		assertEquals("无法获取状态，请检查网络或设备", toast());
	}

	@Test
	public void a_refresh_without_answer_marks_its_own_door_unavailable() throws Exception {
		View door1 = row(area, 1, 0), door2 = row(area, 1, 1);
		TextView s1 = (TextView) door1.findViewById(R.id.tv_status), s2 = (TextView) door2.findViewById(R.id.tv_status);
		// Nothing listens on port 1, so refreshes get no answer; only the pressed door's status
		// changes, and the other keeps status_unknown until its own refresh.
		cfg.a_port = 1;
		door2.findViewById(R.id.equip_bt2_iv).performClick();
		until(() -> act_main2.is_code_running == 0 && s2.getText().equals(area.getString(R.string.status_unavailable)));
		assertEquals(area.getString(R.string.status_unknown), s1.getText().toString());
		door1.findViewById(R.id.equip_bt2_iv).performClick();
		until(() -> act_main2.is_code_running == 0 && s1.getText().equals(area.getString(R.string.status_unavailable)));
	}

	@Test
	public void no_command_while_the_camera_is_not_connected() throws Exception {
		// After stopConnect a press is refused at once with a toast, and is_code_running stays 0
		// because no command starts.
		cfg.cam.stopConnect();
		row(area, 1, 0).findViewById(R.id.equip_bt0_iv).performClick();
		assertEquals("正在连接摄像头,这个过程视网络连接情况可能需要较长时间", toast());
		assertEquals(0, act_main2.is_code_running);
	}
}
