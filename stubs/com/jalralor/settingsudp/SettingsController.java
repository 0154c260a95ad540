// Stand-in for the maker's com.jalralor.settingsudp library (not available): its device-settings
// window is replaced by a plain window that shows which board it is set to.
package com.jalralor.settingsudp;

import com.jalralor.core.fx.ui.window.Decorator;
import com.jalralor.core.fx.ui.window.WinButtonsEnum;
import com.jalralor.core.property.ValueProperty;
import com.jalralor.netservice.udp.megafirmware.device.Device;

import java.util.Set;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class SettingsController {

	private final Label device = new Label();
	private final Decorator decorator;

	private SettingsController() {
		StackPane view = new StackPane(device);
		view.setPrefSize(360, 120);
		decorator = new Decorator(new Stage(), view, Set.<WinButtonsEnum>of());
		decorator.setTitle("Настройки устройства");
	}

	public static SettingsController getWindowAndController() {
		return new SettingsController();
	}

	public Decorator getDecorator() {
		return decorator;
	}

	public void initDefaultDevice() {
		show(Device.getBroadcast());
	}

	public void setDevice(ValueProperty<Device> holder) {
		show(holder.get());
	}

	private void show(Device target) {
		device.setText("Устройство: " + target);
	}
}
