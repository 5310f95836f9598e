/*
 * Builds a user-role view of two menu trees, one of process data references and one of variable
 * references, as three tree tables. Each table shows a name column and two columns whose cells
 * host remote and local controls. Every distinct entity reference gets its control through a
 * Memoize keyed by that reference, and each control is bound to row selection and to this pane's
 * active flags. Observable lists track which local slots hold edits or converter errors, so
 * controls can enable bulk actions. Those actions, erase, set and write all, clear slots, send
 * process data, or issue single or block ISDU writes whose results are mapped back onto the slots.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.domain.ProcessDataEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.data.DataItem;
import de.dordarix.appl.domain.menu.MenuContainer;
import de.dordarix.appl.domain.menu.MenuNode;
import de.dordarix.appl.domain.reference.ButtonVariableEntityReference;
import de.dordarix.appl.domain.reference.ProcessDataEntityReference;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.format.util.Lazy;
import de.dordarix.appl.menu.MenuTreeItem;
import de.dordarix.appl.mixin.IsduLookupMixin;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.Memoize;
import de.dordarix.appl.util.Observables;
import de.dordarix.appl.util.Selectable;
import de.dordarix.comm.zalradex.IsduException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * Abstract with only a private constructor, so the nested Factory is the one way to get an
 * instance; it supplies lookupIsduException from IsduLookupMixin through an anonymous subclass.
 */
public abstract class UserRoleMenuPane extends AbstractComponent
        implements
            Activable,
            CommunicationAgent.Mixin,
            IsduLookupMixin {

    /**
     * Set on the hovered disclosure arrow while Shift is held, so CSS can show that a click will
     * expand or collapse a whole level.
     */
    private static final PseudoClass SHIFT_DOWN = PseudoClass.getPseudoClass("shift-down");

    @Inject
    CommunicationAgent communicationAgent;
    @Inject
    ProcessDataRemoteControl.Factory processDataRemoteControlFactory;
    @Inject
    ProcessDataLocalControl.Factory processDataLocalControlFactory;
    @Inject
    VariableRemoteControl.Factory variableRemoteControlFactory;
    @Inject
    VariableLocalControl.Factory variableLocalControlFactory;
    @Inject
    VariableButtonControl.Factory variableButtonControlFactory;

    @FXML
    TreeTableView<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>> pdView;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, Pair<String, Optional<String>>> pdParameterColumn;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> pdRemoteColumn;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> pdLocalColumn;

    @FXML
    TreeTableView<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> var1View;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, Pair<String, Optional<String>>> var1ParameterColumn;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> var1RemoteColumn;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> var1LocalColumn;

    @FXML
    TreeTableView<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> var2View;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, Pair<String, Optional<String>>> var2ParameterColumn;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> var2RemoteColumn;
    @FXML
    TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> var2LocalColumn;

    /**
     * Both flags are passed into local controls, and isBlockParameterSupport also decides between
     * single and block writes in varWriteAll.
     */
    private final boolean isBlockParameterSupport;
    private final boolean isDataStorageSupport;
    private final MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> pdMenu;
    private final MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> varMenu;

    /**
     * Gates the variable controls, the reload item and varRefresh; process data local controls
     * follow isPdActiveProperty instead.
     */
    private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();
    private final BooleanProperty isPdActiveProperty = new SimpleBooleanProperty();

    /**
     * Cell factories call apply on these for each item; a create method that returns null leaves
     * the cell without a graphic.
     */
    private final Memoize<ProcessDataEntityReference, Node> pdRemoteNodes = new Memoize<>(this::createPdRemoteControl);
    private final Memoize<ProcessDataEntityReference, Node> pdLocalNodes = new Memoize<>(this::createPdLocalControl);

    private final Memoize<VariableEntityReference, Node> varRemoteNodes = new Memoize<>(this::createVarRemoteControl);
    private final Memoize<VariableEntityReference, Node> varLocalNodes = new Memoize<>(this::createVarLocalControl);

    /**
     * Both calls to get() in varRefresh go through this same Lazy.
     */
    private final Lazy<Collection<VariableEntityReference>> varReadableEntityReferences = Lazy
            .create(this::collectReadableVariables);

    /**
     * The extractor makes the list report an update whenever a slot's bytes or converter exception
     * changes, which makes the two filtered lists below re-evaluate their predicates. Because it
     * calls orElseThrow, every element added here must have a local slot.
     */
    private final ObservableList<ProcessDataEntityReference> pdWithLocalSlots = FXCollections
            .observableArrayList((ProcessDataEntityReference entityReference) -> new Observable[]{
                    entityReference.getLocalSlot().orElseThrow().bytesProperty(),
                    entityReference.getLocalSlot().orElseThrow().converterExceptionProperty()
            });

    /**
     * Feeds the erase/set-all actions and the "any not modified" and "two or more modified" flags
     * of process data local controls.
     */
    private final FilteredList<ProcessDataEntityReference> pdWithNotEmptyLocalSlots = pdWithLocalSlots
            .filtered(ProcessDataEntityReference::isLocalSlotNotEmpty);

    private final FilteredList<ProcessDataEntityReference> pdWithLocalSlotsConverterExceptions = pdWithLocalSlots
            .filtered(ProcessDataEntityReference::isLocalSlotConverterException);

    /**
     * Same extractor scheme as pdWithLocalSlots, filled from writable leaves of the variable menu;
     * each element must have a local slot for the extractor to succeed.
     */
    private final ObservableList<VariableEntityReference> varWithLocalSlots = FXCollections
            .<VariableEntityReference>observableArrayList(entityReference -> new Observable[]{
                    entityReference.getLocalSlot().orElseThrow().bytesProperty(),
                    entityReference.getLocalSlot().orElseThrow().converterExceptionProperty()
            });

    /**
     * Drives varEraseAll, varWriteAll and the "two or more modified" flag; the list after it
     * drives the converter-exception flag.
     */
    private final FilteredList<VariableEntityReference> varWithNotEmptyLocalSlots = varWithLocalSlots
            .filtered(VariableEntityReference::isLocalSlotNotEmpty);

    private final FilteredList<VariableEntityReference> varWithLocalSlotsConverterExceptions = varWithLocalSlots
            .filtered(VariableEntityReference::isLocalSlotConverterException);

    /**
     * The arrow of the row under the mouse, or null; the parent's key and mouse filters update its
     * pseudo-class when Shift changes.
     */
    private StackPane hoveredArrow;
    /**
     * Last Shift state seen by those filters, read when a row becomes hovered.
     */
    private boolean isShiftDown;

    /**
     * Private so only the anonymous subclass built in Factory.createInstance can call it.
     */
    private UserRoleMenuPane(Factory factory,
            boolean isBlockParameterSupport,
            boolean isDataStorageSupport,
            MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> pdContainer,
            MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> varContainer
    ) {
        super(factory);
        // The injected fields of the Factory are copied over, since an instance built with new
        // gets no injection of its own.
        this.communicationAgent = factory.communicationAgent;
        this.processDataRemoteControlFactory = factory.processDataRemoteControlFactory;
        this.processDataLocalControlFactory = factory.processDataLocalControlFactory;
        this.variableRemoteControlFactory = factory.variableRemoteControlFactory;
        this.variableLocalControlFactory = factory.variableLocalControlFactory;
        this.variableButtonControlFactory = factory.variableButtonControlFactory;
        this.isBlockParameterSupport = isBlockParameterSupport;
        this.isDataStorageSupport = isDataStorageSupport;
        // Both menus are required; a null throws NullPointerException here instead of later during
        // initialize.
        this.pdMenu = Objects.requireNonNull(pdContainer);
        this.varMenu = Objects.requireNonNull(varContainer);
    }

    @Override
    public CommunicationAgent getCommunicationAgent() {
        return this.communicationAgent;
    }

    public boolean isBlockParameterSupport() {
        return isBlockParameterSupport;
    }

    public boolean isDataStorageSupport() {
        return isDataStorageSupport;
    }

    public MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> getPdMenu() {
        return pdMenu;
    }

    public MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> getVarMenu() {
        return varMenu;
    }

    @Override
    public BooleanProperty isActiveProperty() {
        return this.isActiveProperty;
    }

    public boolean isPdActive() {
        return isPdActiveProperty.get();
    }

    public BooleanProperty isPdActiveProperty() {
        return isPdActiveProperty;
    }

    /**
     * Runs after the FXML fields are set; parent is used both as a TitledPane, whose content must
     * be a SplitPane, and as the target of the Shift tracking filters.
     */
    @Override
    protected void initialize(ResourceBundle resources) {
        varMenu.getTitle().ifPresent(((TitledPane) parent)::setText);

        // Initial fill of the tracking lists; the listeners below refill them later when condition
        // variables change.
        pdWithLocalSlots.addAll(
                pdMenu.collectLeafs(ProcessDataEntityReference::isLocalSlotExist));
        varWithLocalSlots
                .addAll(varMenu.collectLeafs(VariableEntityReference.when(VariableEntityReference::isWritable)));

        // A change of the first condition variable's value rebuilds the process data list on the
        // FX thread, since valueProperty may change on another thread.
        findPdConditionVariable().ifPresent(
                variableEntity -> variableEntity.valueProperty().addListener((observable, oldValue, newValue) -> {
                    Platform.runLater(() -> {
                        pdWithLocalSlots
                                .setAll(pdMenu
                                        .collectLeafs(ProcessDataEntityReference::isLocalSlotExist));
                    });
                }));

        // The extractor turns a value change of any condition variable into a list change, so the
        // single listener below reacts to all of them.
        var conditionVariables = FXCollections.<VariableEntity>observableArrayList(variableEntity -> new Observable[]{
                variableEntity.valueProperty()
        });
        conditionVariables.addAll(collectConditionVariables());
        // Refills the writable variable list on the FX thread each time any condition variable
        // value changes, as the set of visible leaves may differ then.
        conditionVariables.addListener((ListChangeListener<? super VariableEntity>) c -> Platform.runLater(() -> {
            varWithLocalSlots
                    .setAll(varMenu.collectLeafs(VariableEntityReference.when(VariableEntityReference::isWritable)));
        }));

        // The process data table shows the whole pdMenu; the variable tables below each receive
        // varMenu together with group titles from the resource bundle.
        pdView.setRoot(MenuTreeItem.of(pdMenu));
        pdView.setRowFactory(treeTableView -> getPdRow(treeTableView));

        pdParameterColumn.setReorderable(false);
        // The parameter column gets a title/description pair, while both control columns get the
        // leaf reference itself and differ only in cell factory.
        pdParameterColumn.setCellValueFactory(this::getPdCellName);
        pdParameterColumn.setCellFactory(this::createPdParameterCell);
        pdRemoteColumn.setReorderable(false);
        pdRemoteColumn.setCellValueFactory(this::getPdCellValue);
        pdRemoteColumn.setCellFactory(this::createPdRemoteCell);
        pdLocalColumn.setReorderable(false);
        pdLocalColumn.setCellValueFactory(this::getPdCellValue);
        pdLocalColumn.setCellFactory(this::createPdLocalCell);

        // When the check finds no process data leaf with a local slot, the local column is hidden
        // and the split pane's two dividers are set to 25% and 62.5% of its width.
        if (pdMenu
                .collectLeafs(ProcessDataEntityReference::isLocalSlotExist, false)
                .isEmpty()) {
            pdLocalColumn.setVisible(false);
            SplitPane splitPane = (SplitPane) ((TitledPane) parent).getContent();
            splitPane.setDividerPositions(.25, .625);
        }

        // The first variable table is given the "parameter" group title.
        var1View.setRoot(MenuTreeItem.of(varMenu, getString("iodd11.menu.parameter")));
        var1View.setRowFactory(treeTableView -> getVarRow(treeTableView));
        var1ParameterColumn.setReorderable(false);
        var1ParameterColumn.setCellValueFactory(this::getVarCellName);
        var1ParameterColumn.setCellFactory(this::createVarParameterCell);
        var1RemoteColumn.setReorderable(false);
        var1RemoteColumn.setCellValueFactory(this::getVarCellValue);
        var1RemoteColumn.setCellFactory(this::createVarRemoteCell);
        var1LocalColumn.setReorderable(false);
        var1LocalColumn.setCellValueFactory(this::getVarCellValue);
        var1LocalColumn.setCellFactory(this::createVarLocalCell);

        // The second variable table is given the identification, observation and diagnosis group
        // titles.
        var2View.setRoot(MenuTreeItem.of(varMenu,
                getString("iodd11.menu.identification"),
                getString("iodd11.menu.observation"),
                getString("iodd11.menu.diagnosis")));
        var2View.setRowFactory(treeTableView -> getVarRow(treeTableView));
        var2ParameterColumn.setReorderable(false);
        var2ParameterColumn.setCellValueFactory(this::getVarCellName);
        var2ParameterColumn.setCellFactory(this::createVarParameterCell);
        var2RemoteColumn.setReorderable(false);
        var2RemoteColumn.setCellValueFactory(this::getVarCellValue);
        var2RemoteColumn.setCellFactory(this::createVarRemoteCell);
        var2LocalColumn.setReorderable(false);
        var2LocalColumn.setCellValueFactory(this::getVarCellValue);
        var2LocalColumn.setCellFactory(this::createVarLocalCell);

        // Event filters run in the capturing phase, so Shift is tracked for any key or mouse event
        // inside the pane before children handle it.
        parent.addEventFilter(KeyEvent.ANY, event -> {
            isShiftDown = event.isShiftDown();
            if (Objects.nonNull(hoveredArrow))
                hoveredArrow.pseudoClassStateChanged(SHIFT_DOWN, isShiftDown);
        });
        parent.addEventFilter(MouseEvent.ANY, event -> {
            isShiftDown = event.isShiftDown();
            if (Objects.nonNull(hoveredArrow))
                hoveredArrow.pseudoClassStateChanged(SHIFT_DOWN, isShiftDown);
        });
        // Losing focus clears that table's selection, so at most the focused table shows a
        // selected row and its controls.
        pdView.focusedProperty().addListener((observable, oldValue, focused) -> {
            if (focused)
                return;
            pdView.getSelectionModel().clearSelection();
        });
        var1View.focusedProperty().addListener((observable, oldValue, focused) -> {
            if (focused)
                return;
            var1View.getSelectionModel().clearSelection();
        });
        var2View.focusedProperty().addListener((observable, oldValue, focused) -> {
            if (focused)
                return;
            var2View.getSelectionModel().clearSelection();
        });

        // Deferred to the next pulse so any selection the tables make while being filled is
        // cleared afterwards.
        Platform.runLater(() -> pdView.getSelectionModel().clearSelection());
        Platform.runLater(() -> var1View.getSelectionModel().clearSelection());
        Platform.runLater(() -> var2View.getSelectionModel().clearSelection());
    }

    /**
     * Builds a row for the process data table with a context menu and the custom disclosure arrow.
     */
    private TreeTableRow<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>> getPdRow(
            TreeTableView<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>> table
    ) {
        TreeTableRow<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>> row = new TreeTableRow<>();
        // A press on an empty row below the last item clears the table's selection.
        row.setOnMousePressed(event -> {
            if (Objects.nonNull(row.getTreeItem()))
                return;
            pdView.getSelectionModel().clearSelection();
        });

        ContextMenu menu = new ContextMenu(
                createLevelItem(row, "gui.menu.pane.expandall", "\uf065", MenuTreeItem::expandAll),
                createLevelItem(row, "gui.menu.pane.collapseall", "\uf066", MenuTreeItem::collapseAll));
        // Context menu is shown only for menu containers; rows holding leaves or nothing get none.
        row.contextMenuProperty().bind(
                Observables.convert(row.treeItemProperty(),
                        (TreeItem treeItem) -> treeItem.getValue() instanceof MenuContainer ? menu : null,
                        null));

        installArrow(row);
        return row;
    }

    /**
     * Title falls back to "-" when the node has none; the description, used as tooltip, is read
     * only through the visitor's leaf function, with Optional.empty() as the fallback.
     */
    private ObservableValue<Pair<String, Optional<String>>> getPdCellName(
            TreeTableColumn.CellDataFeatures<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, Pair<String, Optional<String>>> features
    ) {
        String title = features.getValue().getValue().getTitle().orElse("-");
        var description = features.getValue().getValue().accept(MenuNode.Visitor.from(Optional.<String>empty(),
                leaf -> leaf.getEntity().getProcessDataDescription()));
        return new SimpleObjectProperty<>(new Pair<>(title, description));
    }

    /**
     * Leaves yield their reference; for other nodes the visitor gives null, which the control
     * cells treat as "no graphic".
     */
    private ObservableValue<ProcessDataEntityReference> getPdCellValue(
            TreeTableColumn.CellDataFeatures<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> features
    ) {
        return new SimpleObjectProperty<>(features.getValue().getValue().accept(
                MenuNode.Visitor.from((ProcessDataEntityReference) null, leaf -> leaf.getEntity())));
    }

    /**
     * Variable rows share one builder for both variable tables, so an empty-row press clears the
     * selection in both.
     */
    private TreeTableRow<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> getVarRow(
            TreeTableView<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> table
    ) {
        TreeTableRow<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> row = new TreeTableRow<>();
        row.setOnMousePressed(event -> {
            if (Objects.nonNull(row.getTreeItem()))
                return;
            var1View.getSelectionModel().clearSelection();
            var2View.getSelectionModel().clearSelection();
        });

        // Reload is present on every row and stays disabled while the pane is inactive.
        MenuItem refresh = new MenuItem(getString("gui.menu.pane.reload"), getIconLabel("\uf01e"));
        MenuItem expandAll = createLevelItem(row, "gui.menu.pane.expandall", "\uf065", MenuTreeItem::expandAll);
        MenuItem collapseAll = createLevelItem(row, "gui.menu.pane.collapseall", "\uf066", MenuTreeItem::collapseAll);
        refresh.setOnAction(event -> varRefresh());
        refresh.disableProperty().bind(isActiveProperty.not());
        SeparatorMenuItem separator = new SeparatorMenuItem();
        // Separator and level items hide unless the row holds a menu container, leaving reload
        // alone otherwise.
        ObjectExpression<Boolean> isContainer = Observables.convert(row.treeItemProperty(),
                treeItem -> treeItem.getValue() instanceof MenuContainer, false);
        separator.visibleProperty().bind(isContainer);
        expandAll.visibleProperty().bind(isContainer);
        collapseAll.visibleProperty().bind(isContainer);

        row.setContextMenu(new ContextMenu(refresh, separator, expandAll, collapseAll));
        installArrow(row);
        return row;
    }

    private ObservableValue<Pair<String, Optional<String>>> getVarCellName(
            TreeTableColumn.CellDataFeatures<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, Pair<String, Optional<String>>> features
    ) {
        String title = features.getValue().getValue().getTitle().orElse("-");
        var description = features.getValue().getValue().accept(MenuNode.Visitor.from(Optional.<String>empty(),
                leaf -> leaf.getEntity().getDescription()));
        return new SimpleObjectProperty<>(new Pair<>(title, description));
    }

    private ObservableValue<VariableEntityReference> getVarCellValue(
            TreeTableColumn.CellDataFeatures<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> features
    ) {
        return new SimpleObjectProperty<>(features.getValue().getValue().accept(
                MenuNode.Visitor.from((VariableEntityReference) null, leaf -> leaf.getEntity())));
    }

    /**
     * Shows the node title as text and the description, when present, as tooltip; a null item
     * resets both so reused cells keep no stale text.
     */
    private TreeTableCell<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, Pair<String, Optional<String>>> createPdParameterCell(
            TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, Pair<String, Optional<String>>> param
    ) {
        return new TreeTableCell<>() {
            @Override
            protected void updateItem(
                    Pair<String, Optional<String>> item,
                    boolean empty
            ) {
                super.updateItem(item, empty);
                if (Objects.isNull(item)) {
                    setText(null);
                    setTooltip(null);
                } else {
                    setText(item.getKey());
                    setTooltip(item.getValue().map(Tooltip::new)
                            .orElse(null));
                }
            }
        };
    }

    /**
     * Each update first drops the old graphic, then installs the reference's control, if any, and
     * binds its Selectable user data to the row's selection.
     */
    private TreeTableCell<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> createPdRemoteCell(
            TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> param
    ) {
        return new TreeTableCell<>() {
            @Override
            public void updateItem(
                    ProcessDataEntityReference item,
                    boolean empty
            ) {
                super.updateItem(item, empty);
                setGraphic(null);
                if (Objects.isNull(item)) {
                    return;
                }

                // Every call for the same reference goes through pdRemoteNodes.apply with that
                // reference.
                Node node = pdRemoteNodes.apply(item);

                if (Objects.isNull(node)) {
                    return;
                }
                // The control's user data must be a Selectable, else the cast throws
                // ClassCastException; bind replaces any previous binding of that property.
                Selectable container = (Selectable) node.getUserData();
                container.isSelectedProperty().bind(getTableRow().selectedProperty());
                setGraphic(node);
            }
        };
    }

    /**
     * Same scheme as the remote cell, with nodes from pdLocalNodes, which yield null for
     * references without a local slot.
     */
    private TreeTableCell<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> createPdLocalCell(
            TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> param
    ) {
        return new TreeTableCell<>() {
            @Override
            public void updateItem(
                    ProcessDataEntityReference item,
                    boolean empty
            ) {
                super.updateItem(item, empty);
                setGraphic(null);
                if (Objects.isNull(item)) {
                    return;
                }

                Node node = pdLocalNodes.apply(item);
                if (Objects.isNull(node)) {
                    return;
                }
                Selectable container = (Selectable) node.getUserData();
                container.isSelectedProperty().bind(getTableRow().selectedProperty());
                setGraphic(node);
            }
        };
    }

    /**
     * Same title/tooltip logic as the process data parameter cell, for variable rows.
     */
    private TreeTableCell<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, Pair<String, Optional<String>>> createVarParameterCell(
            TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, Pair<String, Optional<String>>> param
    ) {
        return new TreeTableCell<>() {
            @Override
            protected void updateItem(
                    Pair<String, Optional<String>> item,
                    boolean empty
            ) {
                super.updateItem(item, empty);
                if (Objects.isNull(item)) {
                    setText(null);
                    setTooltip(null);
                } else {
                    setText(item.getKey());
                    setTooltip(item.getValue()
                            .map(Tooltip::new)
                            .orElse(null));
                }
            }
        };
    }

    /**
     * Nodes come from varRemoteNodes; references that are not readable yield null and leave the
     * cell empty.
     */
    private TreeTableCell<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> createVarRemoteCell(
            TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> param
    ) {
        return new TreeTableCell<>() {
            @Override
            public void updateItem(
                    VariableEntityReference item,
                    boolean empty
            ) {
                super.updateItem(item, empty);
                setGraphic(null);
                if (Objects.isNull(item)) {
                    return;
                }

                Node node = varRemoteNodes.apply(item);
                if (Objects.isNull(node)) {
                    return;
                }
                Selectable container = (Selectable) node.getUserData();
                container.isSelectedProperty().bind(getTableRow().selectedProperty());
                setGraphic(node);
            }
        };
    }

    /**
     * Nodes come from varLocalNodes; references without a local slot yield null and leave the cell
     * empty.
     */
    private TreeTableCell<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> createVarLocalCell(
            TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> param
    ) {
        return new TreeTableCell<>() {
            @Override
            public void updateItem(
                    VariableEntityReference item,
                    boolean empty
            ) {
                super.updateItem(item, empty);
                setGraphic(null);
                if (Objects.isNull(item)) {
                    return;
                }
                Node node = varLocalNodes.apply(item);
                if (Objects.isNull(node)) {
                    return;
                }
                Selectable container = (Selectable) node.getUserData();
                container.isSelectedProperty().bind(getTableRow().selectedProperty());
                setGraphic(node);
            }
        };
    }

    private Optional<VariableEntity> findPdConditionVariable() {
        // any will do
        return pdMenu.collectConditions().stream()
                .map(MenuNode.Condition::getPayload)
                .map(Pair::getKey)
                .distinct()
                .findFirst();
    }

    /**
     * Every distinct condition variable of the variable menu, in encounter order, feeding the
     * observable list in initialize.
     */
    private Collection<VariableEntity> collectConditionVariables() {
        return varMenu.collectConditions().stream()
                .map(MenuNode.Condition::getPayload)
                .map(Pair::getKey)
                .distinct()
                .toList();
    }

    /**
     * Readable variable leaves used by varRefresh.
     */
    private Collection<VariableEntityReference> collectReadableVariables() {
        return varMenu.collectLeafs(VariableEntityReference.when(VariableEntityReference::isReadable), false);
    }

    private Node createPdRemoteControl(ProcessDataEntityReference reference) {
        return processDataRemoteControlFactory.createInstance(reference)
                .load();
    }

    /**
     * Returns null without a local slot. The control receives this pane's erase and set-all
     * actions and flags derived from the tracking lists: no edits, two or more edits, and any
     * converter error.
     */
    private Node createPdLocalControl(ProcessDataEntityReference reference) {
        if (!reference.isLocalSlotExist()) {
            return null;
        }

        ProcessDataLocalControl controller = processDataLocalControlFactory.createInstance(
                reference, this::pdEraseAll, this::pdSetAll);
        controller.isActiveProperty().bind(isPdActiveProperty());
        controller.isAnyNotModifiedProperty().bind(Bindings.isEmpty(pdWithNotEmptyLocalSlots));
        controller.isMoreThanTwoModifiedProperty().bind(
                Bindings.size(pdWithNotEmptyLocalSlots).greaterThanOrEqualTo(2));
        controller.isAnyConverterExceptionProperty()
                .bind(Bindings.isNotEmpty(pdWithLocalSlotsConverterExceptions));
        return controller.load();
    }

    /**
     * Returns null for references that cannot be read; otherwise the control shows the device
     * value and looks up ISDU exception texts through this pane.
     */
    private Node createVarRemoteControl(VariableEntityReference reference) {
        if (!reference.isReadable()) {
            return null;
        }
        VariableRemoteControl remoteControl = variableRemoteControlFactory.createInstance(reference,
                this::lookupIsduException);
        remoteControl.isActiveProperty().bind(isActiveProperty());
        return remoteControl.load();
    }

    /**
     * Dispatches on the reference type: a plain reference gets an editable local control with
     * erase and write-all actions, a ButtonVariableEntityReference gets a button control, and
     * whichever is built is then loaded into a Node.
     */
    private Node createVarLocalControl(VariableEntityReference reference) {
        if (!reference.isLocalSlotExist()) {
            return null;
        }

        return reference.accept(new VariableEntityReference.Visitor<AbstractComponent>() {
            @Override
            public AbstractComponent visit(VariableEntityReference reference) {
                VariableLocalControl control = variableLocalControlFactory.createInstance(
                        reference, isBlockParameterSupport, isDataStorageSupport,
                        UserRoleMenuPane.this::varEraseAll,
                        UserRoleMenuPane.this::varWriteAll,
                        UserRoleMenuPane.this::lookupIsduException);
                // Unlike the process data local control, no "any not modified" flag is bound here.
                control.isActiveProperty().bind(isActiveProperty());
                control.isMoreThanTwoModifiedProperty().bind(
                        Bindings.size(varWithNotEmptyLocalSlots).greaterThanOrEqualTo(2));
                control.isAnyConverterExceptionProperty()
                        .bind(Bindings.isNotEmpty(varWithLocalSlotsConverterExceptions));
                return control;
            }

            @Override
            public AbstractComponent visit(ButtonVariableEntityReference entityReference) {
                VariableButtonControl control = variableButtonControlFactory.createInstance(entityReference,
                        isDataStorageSupport, UserRoleMenuPane.this::lookupIsduException);
                control.isActiveProperty().bind(isActiveProperty());
                return control;
            }
        }).load();
    }

    /**
     * Replaces the row's disclosure node so presses can be told apart by Shift. Without Shift a
     * primary press toggles the item; with Shift the item's parent level is collapsed if this item
     * is expanded, otherwise expanded.
     */
    private <K, V> void installArrow(TreeTableRow<MenuNode<K, V>> row) {
        final var arrow = new StackPane();
        arrow.getStyleClass().setAll("arrow");
        final var disclosure = new StackPane(arrow);
        disclosure.getStyleClass().setAll("tree-disclosure-node", "menu-disclosure-node");
        disclosure.setOnMousePressed(event -> {
            TreeItem<MenuNode<K, V>> treeItem = row.getTreeItem();
            if (Objects.isNull(treeItem) || event.getButton() != MouseButton.PRIMARY)
                return;
            if (event.isShiftDown()) {
                MenuTreeItem.parentOf(treeItem).ifPresent(treeItem.isExpanded()
                        ? MenuTreeItem::collapseAll
                        : MenuTreeItem::expandAll);
            } else {
                treeItem.setExpanded(!treeItem.isExpanded());
            }
        });
        row.setDisclosureNode(disclosure);

        // Filter on the row: a Shift primary press whose click count is even on a container node
        // applies the same level action as Shift on the arrow, e.g. counts 2 and 4 trigger it, 1
        // and 3 do not.
        row.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            TreeItem<MenuNode<K, V>> treeItem = row.getTreeItem();
            if (Objects.isNull(treeItem) || !(treeItem.getValue() instanceof MenuContainer<K, V>))
                return;
            if (event.getButton() == MouseButton.PRIMARY && event.isShiftDown() && event.getClickCount() % 2 == 0) {
                MenuTreeItem.parentOf(treeItem).ifPresent(treeItem.isExpanded()
                        ? MenuTreeItem::collapseAll
                        : MenuTreeItem::expandAll);
                // Consuming stops the row's own double-click handling from also toggling this
                // item.
                event.consume();
            }
        });

        // Shows the Shift look only while hovered, and records the arrow so the parent filters can
        // update it as Shift goes up or down.
        row.hoverProperty().addListener((observable, oldValue, hover) -> {
            arrow.pseudoClassStateChanged(SHIFT_DOWN, hover && isShiftDown);
            hoveredArrow = hover ? arrow : null;
        });
    }

    /**
     * Menu item running a level action on the parent of the row's item.
     */
    private <K, V> MenuItem createLevelItem(
            TreeTableRow<MenuNode<K, V>> row,
            String key, String code,
            Consumer<MenuTreeItem<K, V>> action
    ) {
        MenuItem item = new MenuItem(getString(key), getIconLabel(code));
        item.setOnAction(event -> MenuTreeItem.parentOf(row.getTreeItem()).ifPresent(action));
        // The accelerator's match always returns false, so no key ever fires it; its display text,
        // the Shift modifier followed by the "double click" bundle text, only advertises the mouse
        // gesture.
        item.setAccelerator(new KeyCombination(KeyCombination.SHIFT_DOWN) {
            @Override
            public boolean match(KeyEvent ke) {
                return false;
            }

            @Override
            public String getDisplayText() {
                return super.getDisplayText() + getString("gui.menu.pane.doubleclick");
            }
        });
        // Rows without a tree item have no parent to act on, so the item is disabled.
        item.disableProperty().bind(row.treeItemProperty().isNull());
        return item;
    }

    /**
     * Clears every edited process data slot; toList takes a snapshot first because clearing a slot
     * can remove it from the filtered list being streamed.
     */
    private void pdEraseAll() {
        pdWithNotEmptyLocalSlots.stream()
                .map(ProcessDataEntityReference::getLocalSlot)
                .map(Optional::orElseThrow)
                .toList()
                .forEach(ValueSlot::clear);
    }

    /**
     * Sends all edited process data, one write per root entity. E.g. edits at two subindexes of
     * root A and one of root B give two copies, A with two patched subindexes and B with one, and
     * two sends.
     */
    private void pdSetAll() {
        // Snapshot, since clearing slots in the loop changes the filtered list.
        List<ProcessDataEntityReference> references = new ArrayList<>(pdWithNotEmptyLocalSlots);
        Map<ProcessDataEntity, List<ProcessDataEntityReference>> referencesByRoot = references.stream()
                .collect(Collectors.groupingBy(ProcessDataEntity.Mixin::getProcessDataRoot));

        for (var entry : referencesByRoot.entrySet()) {
            // Changes go into a copy of the root's data item, so its current data item is only
            // read here.
            DataItem copy = entry.getKey().getDataItem().takeCopy();

            for (var ref : entry.getValue()) {
                ValueSlot valueSlot = ref.getLocalSlot().orElseThrow();
                copy.setBytes(ref.getSubindex(), valueSlot.getBytes());
                valueSlot.clear();
            }

            // Sends the root's whole composite bytes after all its edited subindexes were patched
            // and their slots cleared.
            setProcessDataAsync(copy.getCompositeBytes());
        }
    }

    /**
     * Does nothing while inactive. Otherwise it marks every readable variable as irrelevant and
     * queues each distinct ISDU index once for reading, so variables sharing an index cause a
     * single read.
     */
    private void varRefresh() {
        if (isNotActive())
            return;

        varReadableEntityReferences.get().forEach(DataItem.Mixin::irrelevant);
        addIndexesToReadOnce(varReadableEntityReferences.get()
                .stream()
                .mapToInt(VariableEntity.Mixin::getVariableIsduIndex)
                .distinct()
                .toArray());
    }

    private void varEraseAll() {
        varWithNotEmptyLocalSlots.stream()
                .map(VariableEntityReference::getLocalSlot)
                .map(Optional::orElseThrow)
                .toList()
                .forEach(ValueSlot::clear);
    }

    /**
     * Writes all edited variables. Without an active connection, edits are moved into the remote
     * slots as irrelevant bytes and the local slots are emptied; otherwise write requests are
     * built per root variable and sent as single or block ISDU writes.
     */
    private void varWriteAll() {
        // Snapshot of the edited references, taken before any slot changes.
        List<VariableEntityReference> references = new ArrayList<>(varWithNotEmptyLocalSlots);
        if (isNotActive()) {
            for (VariableEntityReference reference : references) {
                reference.getRemoteSlot().setIrrelevantBytes(reference.getLocalSlot().orElseThrow().getBytes());
                reference.getLocalSlot().orElseThrow().setValue("");
            }
            return;
        }

        // Groups edits by root variable so they can be split per subindex or merged into one write
        // per index.
        Map<de.dordarix.appl.domain.VariableEntity, List<VariableEntityReference>> referencesByRoot = references.stream()
                .collect(Collectors.groupingBy(VariableEntity.Mixin::getVariableRoot));

        List<VarWrite> writeRequests = new ArrayList<>();
        for (var entry : referencesByRoot.entrySet()) {
            VariableEntity variableEntity = entry.getKey();
            // Roots with subindex access get one request per edited subindex, sorted ascending,
            // each tied only to its own reference.
            if (variableEntity.hasSubindexAccess()) {
                writeRequests.addAll(entry.getValue()
                        .stream()
                        // ascending subindex
                        .sorted(Comparator.comparingInt(VariableEntity.Mixin::getVariableIsduSubindex))
                        .map(varReference -> new VarWrite(isdu(varReference.getVariableIsduIndex(),
                                varReference.getVariableIsduSubindex(), varReference.getLocalSlot()
                                        .orElseThrow()
                                        .getBytes()), List.of(varReference)))
                        .toList());
            } else {
                // Otherwise all edits are patched into a copy of the root's data item and sent as
                // one request on the root's index, tied to every edited reference of that root.
                DataItem copy = variableEntity.getDataItem().takeCopy();
                for (VariableEntityReference varReference : entry.getValue()) {
                    ValueSlot valueSlot = varReference.getLocalSlot().orElseThrow();
                    copy.setBytes(varReference.getVariableIsduSubindex(), valueSlot.getBytes());
                }

                writeRequests.add(new VarWrite(isdu(variableEntity.getIsduIndex(), copy.getCompositeBytes()),
                        entry.getValue()));
            }
        }

        // Old ISDU errors are dropped before sending, so only the results of this write show
        // afterwards.
        for (VariableEntityReference reference : references) {
            reference.getLocalSlot().orElseThrow().clearIsduException();
        }

        // Without block support each request is sent alone and its callback settles only that
        // request; with block support one request list is sent and the callback matches results
        // against all of them.
        if (!isBlockParameterSupport) {
            for (VarWrite write : writeRequests) {
                writeSingleParameterAsync(write.index(), write.subindex(), write.req().getValue(),
                        isDataStorageSupport, (index, subindex, e) -> {
                            varWriteAllResponse(index, subindex, e, List.of(write));
                        });
            }
        } else {
            List<Pair<Pair<Integer, Integer>, byte[]>> writes = writeRequests.stream()
                    .map(VarWrite::req)
                    .toList();
            writeBlockParametersAsync(writes, isDataStorageSupport, (index, subindex, e) -> {
                varWriteAllResponse(index, subindex, e, writeRequests);
            });
        }
    }

    /**
     * Settles slots after a write result. Index -1 applies the result to every given request; any
     * other index settles only the request whose index and subindex both match. E.g. a block
     * result for index 64, subindex 2 with an exception marks only that request's slots; a null
     * exception empties the local value instead.
     */
    private void varWriteAllResponse(
            int index, int subindex,
            IsduException e, List<VarWrite> writeRequests
    ) {
        for (VarWrite writeRequest : writeRequests) {

            if (index != -1 && (index != writeRequest.index() || subindex != writeRequest.subindex())) {
                continue;
            }

            for (VariableEntityReference varReference : writeRequest.refs()) {
                ValueSlot valueSlot = varReference.getLocalSlot().orElseThrow();

                if (Objects.isNull(e)) {
                    valueSlot.setValue("");
                } else {
                    valueSlot.setIsduException(e);
                }
            }
        }
    }

    /**
     * Pairs one ISDU request, ((index, subindex), bytes), with the references whose local slots it
     * settles.
     */
    private record VarWrite(
            Pair<Pair<Integer, Integer>, byte[]> req,
            List<VariableEntityReference> refs
    ) {
        int index() {
            return this.req.getKey().getKey();
        }

        int subindex() {
            return this.req.getKey().getValue();
        }
    }

    /**
     * Holds the injected collaborators that the pane's constructor copies into each instance.
     */
    public static class Factory extends AbstractFactory {

        @Inject
        CommunicationAgent communicationAgent;
        @Inject
        ProcessDataRemoteControl.Factory processDataRemoteControlFactory;
        @Inject
        ProcessDataLocalControl.Factory processDataLocalControlFactory;
        @Inject
        VariableRemoteControl.Factory variableRemoteControlFactory;
        @Inject
        VariableLocalControl.Factory variableLocalControlFactory;
        @Inject
        VariableButtonControl.Factory variableButtonControlFactory;

        /**
         * Builds a pane whose lookupIsduException is delegated to the given function, used by the
         * remote, local and button controls to describe ISDU errors.
         */
        public UserRoleMenuPane createInstance(
                boolean isBlockParameterSupport, boolean isDataStorageSupport,
                MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> pdMenu,
                MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> varMenu,
                Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException
        ) {
            return new UserRoleMenuPane(this,
                    isBlockParameterSupport, isDataStorageSupport,
                    pdMenu, varMenu) {
                @Override
                public Pair<String, Optional<String>> lookupIsduException(IsduException e) {
                    return lookupIsduException.apply(e);
                }
            };
        }
    }
}
