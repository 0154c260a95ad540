// Stand-in for the maker's com.jalralor.core library (not available): loads the view X.fxml of an
// XController from the controller's package, wraps it in a Decorator, then runs the controller's
// @Init methods and registers its @KeyCombination shortcuts on the scene.
package com.jalralor.core.fx.ui.window;

import com.jalralor.core.fx.ui.shower.Init;
import com.jalralor.core.fx.ui.shower.Shower;
import com.jalralor.logger.RLogger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;

public class DecoratorLoader {

	private final Shower shower;
	private final Decorator decorator;

	private DecoratorLoader(Shower shower, Decorator decorator) {
		this.shower = shower;
		this.decorator = decorator;
	}

	public static DecoratorLoader load(Class<?> controllerClass) throws IOException {
		return load(new Stage(), controllerClass);
	}

	public static DecoratorLoader load(Stage stage, Class<?> controllerClass) throws IOException {
		WinButtons buttons = controllerClass.getAnnotation(WinButtons.class);
		return load(stage, controllerClass, buttons != null && List.of(buttons.value()).contains(WinButtonsEnum.SETTINGS),
				buttons != null && List.of(buttons.value()).contains(WinButtonsEnum.MIN), true, false);
	}

	public static DecoratorLoader load(Stage stage, Class<?> controllerClass, boolean settingsButton,
			boolean minButton, boolean resizable, boolean alwaysOnTop) throws IOException {
		Object controller;
		try {
			var constructor = controllerClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			controller = constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + controllerClass.getName(), e);
		}
		String name = controllerClass.getSimpleName().replaceFirst("Controller$", "") + ".fxml";
		FXMLLoader fxml = new FXMLLoader(controllerClass.getResource(name));
		fxml.setController(controller);
		Parent view = fxml.load();
		Set<WinButtonsEnum> shown = EnumSet.noneOf(WinButtonsEnum.class);
		if (settingsButton) {
			shown.add(WinButtonsEnum.SETTINGS);
		}
		if (minButton) {
			shown.add(WinButtonsEnum.MIN);
		}
		Decorator decorator = new Decorator(stage, view, shown);
		stage.setResizable(resizable);
		stage.setAlwaysOnTop(alwaysOnTop);
		for (Method method : methods(controllerClass)) {
			if (method.isAnnotationPresent(Init.class)) {
				invoke(method, controller);
			}
			for (KeyCombination key : method.getAnnotationsByType(KeyCombination.class)) {
				stage.getScene().getAccelerators().put(javafx.scene.input.KeyCombination.valueOf(key.value()),
						() -> invoke(method, controller));
			}
		}
		return new DecoratorLoader(new Shower(controller), decorator);
	}

	private static List<Method> methods(Class<?> type) {
		List<Method> methods = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			methods.addAll(List.of(c.getDeclaredMethods()));
		}
		return methods;
	}

	private static void invoke(Method method, Object controller) {
		try {
			method.setAccessible(true);
			method.invoke(controller);
		} catch (ReflectiveOperationException e) {
			RLogger.printStackTrace(e);
		}
	}

	public Shower getShower() {
		return shower;
	}

	public Decorator getDecorator() {
		return decorator;
	}
}
