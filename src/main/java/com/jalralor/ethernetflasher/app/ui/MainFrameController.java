/*
 * Wires up the main flasher window. It fills the device list from a network search and from the
 * external device registry, and lets the user choose image, config, font and FPGA files by dialog,
 * drag and drop, hot keys or a passed path. It then starts a flashing run for the ticked sections
 * on the selected device. Bindings use the progress bar's visibility as the busy flag and keep the
 * flash button disabled until the file group validator approves and a device is selected. The
 * auto-install MAC in currentFlashMac is saved and restored through FileStorage and kept in step
 * with the auto-install checkbox. setDevice must be called before any device selection happens,
 * because the listeners read the device property.
 */
package com.jalralor.ethernetflasher.app.ui;

import com.jalralor.core.fx.files.FileChooserBase;
import com.jalralor.core.fx.ui.JavaFX;
import com.jalralor.core.fx.ui.shower.Init;
import com.jalralor.core.fx.ui.theme.Theme;
import com.jalralor.core.fx.ui.window.KeyCombination;
import com.jalralor.core.fx.ui.window.KeyCombinations;
import com.jalralor.core.fx.ui.window.WinButtons;
import com.jalralor.core.fx.ui.window.WinButtonsEnum;
import com.jalralor.core.property.ValueListener;
import com.jalralor.core.property.ValueProperty;
import com.jalralor.core.services.Services;
import com.jalralor.core.util.exceptions.EX;
import com.jalralor.ethernetflasher.app.Main;
import com.jalralor.ethernetflasher.app.utils.FileGroupValidator;
import com.jalralor.ethernetflasher.app.utils.FileType;
import com.jalralor.ethernetflasher.app.utils.InputFileState;
import com.jalralor.ethernetflasher.app.utils.SearchTask;
import com.jalralor.filestorage.util.Def;
import com.jalralor.filestorage.util.FileStorage;
import com.jalralor.filestorage.util.Load;
import com.jalralor.filestorage.util.Save;
import com.jalralor.logger.RLogger;
import com.jalralor.netservice.services.udp.UDPCService;
import com.jalralor.netservice.services.udp.megafirmwares.u653.U653Client;
import com.jalralor.netservice.services.udpinstall.InstallingSign;
import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.netservice.udp.utils.ExternalDevices;
import com.jalralor.windowsprogress.TaskbarProgressbar;
import com.jalralor.windowsprogress.TaskbarShower;
import com.jalralor.windowsprogress.Type;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Контроллер главного окна
 *
 * @see WaitController
 */
@WinButtons({WinButtonsEnum.SETTINGS, WinButtonsEnum.MIN})
@Theme(icon = "icon")
public class MainFrameController extends WaitController {

    //Клиент для связи с устройством
    private static final U653Client CLIENT = Services.get(UDPCService.class).getClient(U653Client.class);

    //Изображения для отмечания соединения
    private static final Image connect = loadImage("/com/jalralor/ethernetflasher/app/images/connect.png"), disconnect = loadImage("/com/jalralor/ethernetflasher/app/images/disconnect.png");

    //Основное окно
    private Stage stage;

    //Хранилище настроек
    private FileStorage fileStorage;

    //Установка главного окна
    public void setWindowStage(Stage stage) {
        // The stage is used by the taskbar progress, by every flashing run and by shutdown, which
        // closes it directly, so it must be set before a run or a hot key exit.
        this.stage = stage;
    }

    //Загрузка изображения из ресурсов
    private static final Image loadImage(String pathString) {
        // The resource URL is turned into a URI string for the Image constructor. On
        // URISyntaxException the error is logged and null is returned, so the connection icon
        // would then get a null image.
        try {
            return new Image(MainFrameController.class.getResource(pathString).toURI().toString());
        } catch (URISyntaxException e) {
            RLogger.printStackTrace(e);
        }
        return null;
    }

    //Папка последнего выбранного файла
    private String LOCAL_PATH = "";

    //Текущий адрес прошивки
    private final StringProperty currentFlashMac = new SimpleStringProperty("");

    //Описание сегментов
    private final Map<InstallingSign, String> targetDescr = new HashMap<InstallingSign, String>();

    //Выбранные файлы
    private final ObjectProperty<File> imageFile = new SimpleObjectProperty<File>(), configFile = new SimpleObjectProperty<File>(), fontFile = new SimpleObjectProperty<File>(), fpgaFile = new SimpleObjectProperty<File>();

    //Мини-контроллер
    private MiniFlashWindowController miniController;

    //Идёт ли загрузка настроек
    private boolean load = false;

    //Прошивка, запущенная из мини-окна
    private MiniFlashing miniFlashing;

    //Устройство
    private ValueProperty<Device> device;

    //Формат расширения файлов прошивки
    private static final String lastExtensionFormat = "%s.bin";

    //Процедура обновления прогрессбара на панели задач
    private void showTaskbarProgressbar(double percent) {
        // Nothing is shown when Main.IS_COMPILER is set. A percent of -1 is the JavaFX
        // indeterminate value, so it maps to the indeterminate taskbar mode. Any other value is
        // passed on unchanged, for example 0.4 from the bar becomes 0.4 on the taskbar.
        if (!Main.IS_COMPILER) {
            if (percent == -1)
                TaskbarShower.show(() -> TaskbarProgressbar.showIndeterminateProgress(stage));
            else
                TaskbarShower.show(() -> TaskbarProgressbar.showCustomProgress(stage, percent, Type.NORMAL));
        }
    }

    // The external device registry is hooked up before super.init, then every binding and listener
    // is attached, and the progress bar is hidden last. Because all busy bindings depend on the
    // bar's visibility, hiding it at the end makes every control start in its idle state.
    @Override
    @Init
    void init() {
        // The registry receives the combo box's own item list, plus a callback that adds new
        // devices through Platform.runLater, so devices reported from other threads reach the list
        // on the FX thread.
        final ExternalDevices extDvs = Services.get(ExternalDevices.class);
        extDvs.setDevices(devices.getItems());
        extDvs.setAbilityAddDevice(device -> Platform.runLater(() -> devices.getItems().add(device)));

        super.init();

        // A handler counts the clicks; see driverConfig, which reacts only to the fifth click.
        connectedIV.setOnMouseClicked(this::driverConfig);

        // Progress changes reach the taskbar only while the bar is visible, so updates made while
        // it is hidden leave the taskbar as it is.
        progressBar.progressProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && progressBar.isVisible())
                showTaskbarProgressbar(newValue.doubleValue());
        });

        // When the bar becomes visible, its current value is sent at once. flash sets -1 just
        // before showing the bar, so the taskbar starts in indeterminate mode.
        progressBar.visibleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && newValue)
                showTaskbarProgressbar(progressBar.getProgress());
        });
        //удаление текущего адреса платы для автоматической прошивки
        clearFlashMac.setVisible(false);

        // The checkbox is disabled while no device is selected (binding below), and during
        // settings loading the load flag returns early. Because of this, device.get() is only
        // dereferenced when the user ticks the box for a selected device.
        autoInstallBut.selectedProperty().addListener((observable, oldValue, newValue) -> {
            //Во время загрузки настроек изменение не обрабатывается
            if (newValue == null || load)
                return;
            //Если автоматическая загрузка включается, то устанавливается текущий адрес устройства для автоматической загрузки
            if (newValue)
                currentFlashMac.set(device.get().getMac().toString());
            //Снятие флажка для устройства с этим адресом сбрасывает адрес автоматической загрузки
            else if (!device.isEmpty() && device.get().getMac().equals(getMacFlash()))
                currentFlashMac.set("");
        });
        //Делаем кнопку видимой, если адрес существует
        currentFlashMac.addListener((observable, oldValue, newValue) -> {
            // An empty or null MAC hides the clear button, and any other value shows it, including
            // the value restored by load.
            clearFlashMac.setVisible(newValue != null && !newValue.isEmpty());
        });
        //Реализация обработчика кнопки
        clearFlashMac.setOnAction(event -> {
            // The MAC is cleared before the checkbox is unticked, so the listener leaves it empty.
            currentFlashMac.set("");
            autoInstallBut.setSelected(false);
        });
        //Биндинг имени
        autoInstallName.textProperty().bind(currentFlashMac);

        //Заполнение названий сегментов текстами
        targetDescr.put(InstallingSign.IMAGE, "программы");
        // The same map instance is passed to every Flashing and MiniFlashing run, so these texts
        // are the names those runs receive for each section.
        targetDescr.put(InstallingSign.CONFIG, "расположения полей");
        targetDescr.put(InstallingSign.FONT, "шрифтов");
        targetDescr.put(InstallingSign.EEPROM, "EEConsts");
        targetDescr.put(InstallingSign.FPGA_EXT, "fpga конфигурации");

        //Групповой биндинг элементов окна
        initFileInputGroup(openImageBut, writeImage, imageName, imageFile, InstallingSign.IMAGE.getSectionSizes());
        // FPGA has no InstallingSign sizes here; the literal {-1} array is used, and it matches
        // the fourth size entry given to the validator below, so both must be changed together.
        initFileInputGroup(openConfigBut, writeConfig, configName, configFile, InstallingSign.CONFIG.getSectionSizes());
        initFileInputGroup(openFontBut, writeFont, fontName, fontFile, InstallingSign.FONT.getSectionSizes());
        initFileInputGroup(openFpgaBut, writeFpga, fpgaName, fpgaFile, new int[]{-1});

        // One binding is shared by the flash button, the file pane and the auto-install checkbox,
        // so all three react to the same selection change.
        final BooleanBinding isDeviceNotSelected = devices.getSelectionModel().selectedItemProperty().isNull();

        // The arrays are positional: five checkboxes, four files and five size arrays, with
        // EEConst last and without a file. The button is disabled when the validator returns
        // false, when no device is selected, or while the bar is visible. For example, with a
        // device selected and valid files but a run in progress, the bar is visible and the button
        // stays disabled.
        flashBut.disableProperty().bind(new FileGroupValidator(
                new BooleanProperty[]{
                        writeImage.selectedProperty(),
                        writeConfig.selectedProperty(),
                        writeFont.selectedProperty(),
                        writeFpga.selectedProperty(),
                        writeEEConst.selectedProperty()
                },
                new ObjectProperty[]{
                        imageFile,
                        configFile,
                        fontFile,
                        fpgaFile
                },
                new int[][]{
                        InstallingSign.IMAGE.getSectionSizes(),
                        InstallingSign.CONFIG.getSectionSizes(),
                        InstallingSign.FONT.getSectionSizes(),
                        new int[]{-1},
                        InstallingSign.EEPROM.getSectionSizes(),
                }).not().or(isDeviceNotSelected).or(progressBar.visibleProperty()));

        // File inputs are locked while no device is selected or while a run is in progress.
        fileInputsPane.disableProperty().bind(isDeviceNotSelected.or(progressBar.visibleProperty()));

        // The same rule applies to auto-install, which also protects the device.get() call in its
        // listener.
        autoInstallBut.disableProperty().bind(isDeviceNotSelected.or(progressBar.visibleProperty()));
        //Прогрессбар по умолчанию не отображается
        progressBar.setVisible(false);
        //Слушатель соединения с устройством
        final ValueListener<Boolean> connectListener = con -> Platform.runLater(() -> connectedIV.setImage(con ? connect : disconnect));
        //Обработчик смены выбранного устройства
        devices.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            //Если старое значение не null
            if (!device.isEmpty())
                //Удаление слушателя с прежнего устройства
                device.get().connectValueProperty().removeListener(connectListener);
            //Если устройство не пустое
            if (newValue != null)
                //Установка слушателя подключения/отключения
                newValue.connectValueProperty().addListener(connectListener);
            //Установка значения
            device.set(newValue);
            //Если текущая плата для автоматической загрузки не null и не пуста и устройство не пустое
            if (!(currentFlashMac.get() == null || currentFlashMac.get().isEmpty()) && newValue != null) {
                //Если адрес выбранного устройства совпадает с выбранным для автозагрузки, то включить кнопку автоматической прошивки
                if (newValue.getMac().equals(getMacFlash()))
                    autoInstallBut.setSelected(true);
                //Иначе не включать
                else
                    autoInstallBut.setSelected(false);
            }
            //если пустое - то снять выбранность на случай невыбранности
            else
                autoInstallBut.setSelected(false);
        });

        // The device list and search are locked only by the busy flag, so a device can still be
        // picked when none is selected.
        devices.disableProperty().bind(progressBar.visibleProperty());
        searchBut.disableProperty().bind(progressBar.visibleProperty());

        //Инициализация обработчика перетаскиваний файлов
        initDragDropFile();

        final JFXCheckBox checkBox = new JFXCheckBox();
        checkBox.getStyleClass().add("white-check-box");
        fileInputsPane.getChildren().add(checkBox);
    }

    //Конфигурация драйвера устройства
    private void driverConfig(MouseEvent event) {
        // getClickCount must be exactly 5, so a sixth quick click (count 6) does nothing. A device
        // must also be selected. The bar is set to indeterminate and shown before the run starts,
        // which locks the inputs through the bindings.
        if (event.getClickCount() == 5 && !device.isEmpty()) {
            progressBar.setProgress(-1);
            progressBar.setVisible(true);
            // The bundled driver resource is read fully into memory and written as the CONFIG
            // section. readAllBytes may throw IOException, which is why the whole construction is
            // wrapped in EX.exception.
            EX.exception(() -> new Flashing(device.get(),
                    InstallingSign.CONFIG,
                    getClass().getResourceAsStream("/com/jalralor/ethernetflasher/app/files/1.6.driver").readAllBytes(),
                    progressBar, targetDescr, result, stage, waitingProgress).start());
        }
    }

    //Дополнение окна обработчиком перетаскивания файлов
    private void initDragDropFile() {
        // A drag is accepted only when it comes from outside root, carries files and at least one
        // file has a flash suffix. The event is consumed in every case.
        root.setOnDragOver(event -> {
            final Dragboard db = event.getDragboard();
            if (event.getGestureSource() != root && db.hasFiles() && isFlashFiles(db.getFiles()))
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            event.consume();
        });

        // The drop counts as completed only when at least one file mapped to a slot. Each mapped
        // file goes through setFile, which ticks its checkbox and sets the file.
        root.setOnDragDropped(event -> {
            final Dragboard db = event.getDragboard();
            boolean success = false;
            if (db.hasFiles()) {
                final List<FileType> files = openDragFile(db.getFiles());
                success = !files.isEmpty();
                if (success)
                    files.forEach(item -> setFile(item));
            }
            event.setDropCompleted(success);
            event.consume();
        });
    }

    //Расширения файлов прошивки
    private static final String imageExtension = String.format(lastExtensionFormat, ".img");
    // With the "%s.bin" format the suffixes become .img.bin, .conf.bin, .font.bin and .ep1e.bin.
    // .object is used as it is and maps to the config slot, like .conf.bin.
    private static final String configExtension = String.format(lastExtensionFormat, ".conf");
    public static final String objectExtension = ".object";
    private static final String fontExtension = String.format(lastExtensionFormat, ".font");
    private static final String fpgaExtension = String.format(lastExtensionFormat, ".ep1e");

    //Функция получения списка файлов, готовых к перетаскиванию
    private List<FileType> openDragFile(List<File> files) {
        // Files that don't exist are skipped. Names are lowercased and the first matching suffix
        // wins, in the order image, config/object, font, fpga. For example, "Main.IMG.BIN" becomes
        // "main.img.bin" and lands in the image slot, while unmatched names are dropped.
        final List<FileType> list = new ArrayList<FileType>();
        for (final File file : files) {
            if (!file.exists())
                continue;
            FileType result = null;
            final String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(imageExtension))
                result = new FileType(file, writeImage, imageFile, com.jalralor.ethernetflasher.app.utils.Type.IMAGE);
            else if (fileName.endsWith(configExtension) || fileName.endsWith(objectExtension))
                result = new FileType(file, writeConfig, configFile, com.jalralor.ethernetflasher.app.utils.Type.CONF);
            else if (fileName.endsWith(fontExtension))
                result = new FileType(file, writeFont, fontFile, com.jalralor.ethernetflasher.app.utils.Type.FONT);
            else if (fileName.endsWith(fpgaExtension))
                result = new FileType(file, writeFpga, fpgaFile, com.jalralor.ethernetflasher.app.utils.Type.FPGA);

            if (result != null)
                list.add(result);
        }
        return list;
    }

    //Есть ли среди файлов файлы прошивки
    private static boolean isFlashFiles(List<File> files) {
        // Only the names are checked, not whether the files exist, so a drag may be accepted and
        // still produce an empty list on drop, which leaves the drop not completed.
        for (final File file : files) {
            final String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(imageExtension) || fileName.endsWith(configExtension) || fileName.endsWith(objectExtension) || fileName.endsWith(fontExtension) || fileName.endsWith(fpgaExtension))
                return true;
        }
        return false;
    }

    //Процедура выбора файла
    private static void selectFile(ObjectProperty<File> selectFile, File file, JFXCheckBox checkBox) {
        if (!checkBox.isSelected())
            checkBox.setSelected(true);
        selectFile.set(file);
    }

    //Обработчик сочетаний клавиш
    @KeyCombination("CTRL+F")
    private void openConfigByKeys() {
        // The section checkbox is ticked first, because the open button's disabled state is bound
        // to it. The name label also becomes visible before the dialog opens.
        if (!writeConfig.isSelected())
            writeConfig.setSelected(true);
        openConfig();
    }

    @KeyCombination("CTRL+C")
    private void openFontByKeys() {
        // Same sequence as the config hot key, for the font section.
        if (!writeFont.isSelected())
            writeFont.setSelected(true);
        openFont();
    }

    @KeyCombination("CTRL+E")
    private void openImageByKeys() {
        // Same sequence as the config hot key, for the image section.
        if (!writeImage.isSelected())
            writeImage.setSelected(true);
        openImage();
    }

    @FXML
    private void openConfig() {
        // The dialog filter is built as "*.conf.bin", so .object files can be set only by drag and
        // drop or openFile.
        selectFile(configFile, "Открыть файл с расположением полей", "conf.bin");
    }

    @FXML
    private void openFont() {
        selectFile(fontFile, "Открыть файл со шрифтами", "font.bin");
    }

    @FXML
    private void openFpga() {
        selectFile(fpgaFile, "Открыть файл с fpga конфигурацией", "ep1e.bin");
    }

    //Поиск устройств в сети
    @FXML
    @KeyCombination("F")
    private void search() {
        // The network lookup runs on a new thread, and list changes go back through
        // Platform.runLater. An empty result clears the list. A non-empty result replaces it and
        // selects the first device. On an exception the error is logged and the list stays
        // unchanged.
        new Thread(() -> {
            try {
                final List<Device> deviceList = CLIENT.others.getListDevice();
                final Runnable clearList = () -> JavaFX.clearList(devices.getItems());
                if (!deviceList.isEmpty())
                    Platform.runLater(() -> {
                        clearList.run();
                        devices.getItems().addAll(deviceList);
                        // Selecting the first device fires the selection listener, which sets the
                        // device property and ticks auto-install if that device's MAC matches the
                        // saved one.
                        devices.getSelectionModel().selectFirst();
                    });
                else
                    Platform.runLater(clearList);
            } catch (final Exception e) {
                RLogger.printStackTrace(e);
            }
        }).start();
    }

    //Открытие образа прошивки
    @FXML
    private void openImage() {
        selectFile(imageFile, "Открыть файл с программой", "img.bin");
    }

    //Начало процесса прошивки
    @FXML
    @KeyCombinations({
            @KeyCombination("B"),
            @KeyCombination("SHIFT+F")
    })
    private void flash() {
        //Отсеивание запуска прошивки по сочетанию клавиш, если кнопка прошивки недоступна
        if (flashBut.isDisable())
            return;

        // With a mini window open, the mini bar is used instead. The main bar then stays hidden,
        // so the main window's busy bindings do not lock its controls during that run.
        final ProgressBar progressBar = miniController == null ? this.progressBar : miniController.progressBar;
        // -1 shows the bar as indeterminate until the run reports real progress.
        progressBar.setProgress(-1);
        progressBar.setVisible(true);

        // Targets and files are collected in the fixed order image, config, font, fpga, eeprom,
        // and each file is added together with its target.
        final List<InstallingSign> targets = new LinkedList<InstallingSign>();
        final List<File> files = new LinkedList<File>();

        if (writeImage.isSelected()) {
            targets.add(InstallingSign.IMAGE);
            files.add(imageFile.get());
        }

        if (writeConfig.isSelected()) {
            targets.add(InstallingSign.CONFIG);
            files.add(configFile.get());
        }

        if (writeFont.isSelected()) {
            targets.add(InstallingSign.FONT);
            files.add(fontFile.get());
        }

        if (writeFpga.isSelected()) {
            targets.add(InstallingSign.FPGA_EXT);
            files.add(fpgaFile.get());
        }

        // EEPROM adds a target without a file, so the target array can be longer than the file
        // array. For example, with image and EEConst ticked, the targets are [IMAGE, EEPROM] and
        // the files are [imageFile].
        if (writeEEConst.isSelected())
            targets.add(InstallingSign.EEPROM);

        final InstallingSign[] targetArray = targets.toArray(new InstallingSign[targets.size()]);
        final File[] fileArray = files.toArray(new File[files.size()]);

        //Если мини-контроллер - пустой, то использовать процедуру прошивки по умолчанию
        if (miniController == null)
            new Flashing(device.get(), targetArray, fileArray, progressBar, targetDescr, result, stage, waitingProgress).start();
            //Иначе использовать процедуру прошивки из мини-окна
        else {
            // The run is kept in a field so that closeMiniAndShowBigWindow can later redirect its
            // bar and result label to the main window.
            miniFlashing = new MiniFlashing(device.get(), targetArray, fileArray, progressBar, targetDescr, miniController.result, miniController, stage);
            miniFlashing.start();
        }
    }

    //Выбор файла
    private void selectFile(ObjectProperty<File> selectFile, String title, String extension) {
        try {
            // The chooser starts in the remembered folder, or gets null if that folder is gone.
            // The filter text becomes, for example, "Файлы (*.img.bin)".
            final File file = FileChooserBase.load(getLocalPath(), title, "Файлы (*." + extension + ")", extension);
            // A cancelled dialog returns null and leaves both the remembered folder and the file
            // unchanged. If IOException comes from getCanonicalPath, the error is logged and the
            // file is not set.
            if (file != null) {
                LOCAL_PATH = file.getParentFile().getCanonicalPath();
                selectFile.set(file);
            }
        } catch (final IOException e) {
            RLogger.printStackTrace(e);
        }
    }

    // The open button works only while the section checkbox is ticked, and the file name label
    // shows only then. The label text comes from InputFileState, built from the bound file and
    // that section's size array.
    private static void initFileInputGroup(Button openButton, JFXCheckBox writeCheckbox, Label fileNameLabel, ObjectProperty<File> boundFile, int[] maxFileSize) {
        openButton.disableProperty().bind(writeCheckbox.selectedProperty().not());
        fileNameLabel.visibleProperty().bind(writeCheckbox.selectedProperty());
        fileNameLabel.textProperty().bind(new InputFileState(boundFile, maxFileSize));
    }

    //Получить путь
    private File getLocalPath() {
        // null is returned when the remembered path is null, does not exist, or is not a
        // directory, so the chooser then gets no start folder.
        File file = null;
        //Если не null
        if (LOCAL_PATH != null) {
            //Получить
            file = new File(LOCAL_PATH);
            //если не существует или не директория - то null
            if (!file.exists() || !file.isDirectory())
                file = null;
        }
        return file;
    }

    //Сброс настроек
    @Def
    void def() {
        // Only the load flag and the folder are reset, and the saved auto-install MAC is kept.
        load = false;
        LOCAL_PATH = "";
    }

    //Сохранение технических данных в файл
    @Override
    @Save
    protected void save(FileStorage fs) throws IOException {
        // The keys "local-path" and "local-mac" must match the ones read in load.
        fs.store("local-path", LOCAL_PATH);
        fs.store("local-mac", currentFlashMac.get());
        super.save(fs);
    }

    //Загрузка технических данных из файла
    @Override
    @Load
    protected void load(FileStorage fs) {
        // While the flag is set, the auto-install listener ignores checkbox changes, so ticking
        // the box here does not overwrite currentFlashMac with the selected device's MAC.
        load = true;
        super.load(fs);
        try {
            // A failed read is ignored, and LOCAL_PATH keeps its previous value until the check
            // below.
            LOCAL_PATH = (String) fs.get("local-path");
        } catch (final Exception e) {
        }

        // A path that is blank, missing or not a directory is reset to empty. For example, a saved
        // folder that has since been deleted ends up as "".
        boolean reset = true;
        if (LOCAL_PATH != null && !LOCAL_PATH.trim().isEmpty()) {
            final File file = new File(LOCAL_PATH);
            if (file.exists() && file.isDirectory())
                reset = false;
        }

        if (reset)
            LOCAL_PATH = "";
        //Получение данных о сохраненной mac адресе
        currentFlashMac.set((String) fs.get("local-mac"));

        // The MAC is kept only when it has six colon-separated parts (for example
        // "01:02:03:04:05:06") and MACAddress accepts it. Any other value, including null, is
        // cleared. The object is built only as a check, and auto-install is ticked only when a
        // device is already selected.
        if (!(currentFlashMac == null || currentFlashMac.get() == null || currentFlashMac.get().isEmpty()) && currentFlashMac.get().split(":").length == 6)
            try {
                new MACAddress(currentFlashMac.get());
                //Если выбрано устройство, то включить автоматическую загрузку
                if (!device.isEmpty())
                    autoInstallBut.setSelected(true);
            } catch (final Exception e) {
                RLogger.printStackTrace(e);
                currentFlashMac.set("");
            }
        else
            currentFlashMac.set("");

        //Загрузка настроек завершена
        load = false;
    }

    /**
     * ВНЕШНЕЕ ВЗАИМОДЕЙСТВИЕ============
     */

    //Обработка переданного на вход значения
    public FileType parse(String arg) {
        // Handles a path passed from outside, accepting only existing regular files. Image,
        // config/object and font suffixes are recognised, but FPGA files and anything else give
        // null.
        if (!(arg == null || arg.isEmpty())) {
            final File file = new File(arg);
            if (file.exists() && file.isFile()) {
                final String fileName = file.getName().toLowerCase();
                if (fileName.endsWith(imageExtension))
                    return createFileType(file, com.jalralor.ethernetflasher.app.utils.Type.IMAGE);
                else if (fileName.endsWith(configExtension) || fileName.endsWith(objectExtension))
                    return createFileType(file, com.jalralor.ethernetflasher.app.utils.Type.CONF);
                else if (fileName.endsWith(fontExtension))
                    return createFileType(file, com.jalralor.ethernetflasher.app.utils.Type.FONT);
            }
        }
        return null;
    }

    private final FileType createFileType(File file, com.jalralor.ethernetflasher.app.utils.Type type) {
        // Each FileType carries the current auto-install MAC, which is null when none is set or
        // when it cannot be parsed.
        return new FileType(getMacFlash(), file, type);
    }

    //Получить адрес прошивки
    public MACAddress getMacFlash() {
        // Any parsing failure is swallowed, so callers get null both for an empty MAC and for a
        // malformed one.
        MACAddress mac = null;
        if (currentFlashMac != null)
            try {
                mac = new MACAddress(currentFlashMac.get());
            } catch (final Exception e) {
            }

        return mac;
    }

    //Прошивка какого-то файла
    public void flashFile(MiniFlashWindowController miniController, FileType file) {
        // The controller is stored before flash() runs. flash() returns early if the flash button
        // is disabled, and the controller is dropped then, so later flashes use the main window.
        this.miniController = miniController;
        //Выбор устройства, найденного при запуске, чтобы кнопка прошивки стала доступна
        devices.getSelectionModel().select(device.get());
        // setFile runs before flash so that the validator binding already sees the ticked checkbox
        // and the new file when flash reads the button's disabled state.
        setFile(file);
        flash();
        if (flashBut.isDisable())
            this.miniController = null;
    }

    //Установка файла в нужное поле в зависимости от типа
    public void setFile(FileType file) {
        // The checkbox is ticked before the file is set. Types not listed in the switch leave
        // every slot unchanged.
        switch (file.getType()) {
            case CONF:
                writeConfig.setSelected(true);
                configFile.set(file.getFile());
                break;
            case FONT:
                writeFont.setSelected(true);
                fontFile.set(file.getFile());
                break;
            case IMAGE:
                writeImage.setSelected(true);
                imageFile.set(file.getFile());
                break;
            case FPGA:
                writeFpga.setSelected(true);
                fpgaFile.set(file.getFile());
                break;
        }
    }

    //Сброс автоматической прошивки
    public void resetAutoInstall() {
        currentFlashMac.set("");
        // The checkbox is changed on the FX thread; currentFlashMac is already empty by then.
        Platform.runLater(() -> autoInstallBut.setSelected(false));
    }

    //Перенос отображения прошивки из мини-окна в основное окно
    public void closeMiniAndShowBigWindow() {
        // Does nothing when no mini run was started. Otherwise the running MiniFlashing is
        // redirected to the main bar and result label.
        if (miniFlashing != null) {
            miniFlashing.setProgressBar(progressBar);
            miniFlashing.setResult(result);

            // When the run finishes, a SearchTask with a copy of the mini window's MAC is posted
            // to the FX thread, and miniController is cleared so the next flash uses the main
            // window.
            miniFlashing.setOnFinish(() -> {
                try {
                    Platform.runLater(new SearchTask(devices, miniController.mac.clone()));
                } catch (final CloneNotSupportedException e) {
                    RLogger.printStackTrace(e);
                }
                miniController = null;
            });
        }
    }

    //Установка устройства извне
    public void setDevice(ValueProperty<Device> device) {
        // The property must be set before any selection event, because the selection and checkbox
        // listeners read it. The search that follows selects the first device found, which enables
        // flashing.
        this.device = device;
        search();
    }

    //Открытие определенного файла
    public void openFile(File file) {
        // The file goes through the same suffix rules as a drop, so unlike parse, FPGA files are
        // accepted. A missing file or an unknown suffix is ignored.
        final List<FileType> files = openDragFile(List.of(file));
        if (!files.isEmpty())
            files.forEach(this::setFile);
    }

    /**
     * Выход по горячей клавише.
     */
    @KeyCombinations({
            @KeyCombination("CTRL+W"),
            @KeyCombination("CTRL+Q")
    })
    private void shutdown() {
        // The window is closed first, then storage is saved on a background thread. The process
        // exits with status 0 even if saving fails, in which case the error is only logged.
        // fileStorage must have been set through setFileStorage.
        stage.close();
        new Thread(() -> {
            try {
                fileStorage.save();
            } catch (final Exception e) {
                RLogger.printStackTrace(e);
            }
            System.exit(0);
        }).start();
    }

    /**
     * Установка сторэджа
     */
    public void setFileStorage(FileStorage fileStorage) {
        // shutdown uses this storage, and it has no other source in this class.
        this.fileStorage = fileStorage;
    }

    /**
     * Элементы окна
     */
    @FXML
    private ImageView connectedIV;

    @FXML
    private ComboBox<Device> devices;

    @FXML
    private VBox fileInputsPane;

    @FXML
    private Label fontName;

    @FXML
    private Label imageName;

    // This label is passed to every main window run and becomes the target of a redirected mini
    // run.
    @FXML
    private Label result;

    @FXML
    private Label configName;

    @FXML
    private Label autoInstallName;

    @FXML
    private Label fpgaName;

    @FXML
    private JFXButton searchBut;

    @FXML
    private JFXButton openConfigBut;

    @FXML
    private JFXButton openFontBut;

    @FXML
    private JFXButton openImageBut;

    @FXML
    private JFXButton clearFlashMac;

    @FXML
    private JFXButton openFpgaBut;

    // Its visibility is the busy flag that the flash button, the file pane, auto-install, the
    // device list and search are all bound to.
    @FXML
    private ProgressBar progressBar;

    // Drag-over and drop handlers are attached here, so files can be dropped anywhere in the
    // window.
    @FXML
    private AnchorPane root;
}
