/*
 * Builds a JavaFX menu pane with three tree tables. One shows process data. The other two show the
 * same variable menu under different localized titles. Each table has a name column, a
 * remote-value column and a local-value column. initialize wires the trees, columns, row context
 * menus and cell factories. Cells ask the memoized wrappers of the create…Control methods for each
 * leaf's controls and bind the controls' selection to the row. Four filtered lists track which
 * references hold non-empty local slots or converter exceptions, and their sizes drive the bulk
 * erase and write state of the local controls. Bulk writes merge local values into a copy of each
 * root data item and send them asynchronously, mapping responses back to the references.
 */
package de.dordarix.appl.component;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.domain.ProcessDataEntity;
import de.dordarix.appl.domain.VariableEntity;
import de.dordarix.appl.domain.data.DataItem;
import de.dordarix.appl.domain.menu.MenuContainer;
import de.dordarix.appl.domain.menu.MenuLeaf;
import de.dordarix.appl.domain.menu.MenuNode;
import de.dordarix.appl.domain.reference.ButtonVariableEntityReference;
import de.dordarix.appl.domain.reference.ProcessDataEntityReference;
import de.dordarix.appl.domain.reference.VariableEntityReference;
import de.dordarix.appl.domain.value.ValueSlot;
import de.dordarix.appl.format.util.Lazy;
import de.dordarix.appl.menu.TreeItemVisitor;
import de.dordarix.appl.mixin.IsduLookupMixin;
import de.dordarix.appl.util.Activable;
import de.dordarix.appl.util.Memoize;
import de.dordarix.appl.util.Observables;
import de.dordarix.appl.util.Selectable;
import de.dordarix.comm.zalradex.IsduException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.util.Pair;

import javax.inject.Inject;

/**
 * Base menu pane with {@linkplain TreeTableView tree tables} to display process data entries and variables
 * assigned to the specified user role.
 *
 */
public abstract class UserRoleMenuPane
    extends AbstractComponent implements Activable, CommunicationAgent.Mixin, IsduLookupMixin {

  /**
   * The injected fields of the pane are overwritten in the constructor with the values injected
   * into the Factory, so they are set even when the pane itself is not injected.
   */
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

  private final boolean isBlockParameterSupport;

  private final boolean isDataStorageSupport;

  private final MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> pdMenu;

  private final MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> varMenu;

  /**
   * Drives the variable remote, local and button controls and enables the reload item of the
   * variable row menus.
   */
  private final BooleanProperty isActiveProperty = new SimpleBooleanProperty();

  /**
   * Bound only into the process data local controls, separately from the variable active state.
   */
  private final BooleanProperty isPdActiveProperty = new SimpleBooleanProperty();

  /**
   * Each remote cell of the process data column obtains its control through this wrapper of
   * createPdRemoteControl rather than calling the factory directly.
   */
  private final Memoize<ProcessDataEntityReference, Node> pdRemoteNodes = new Memoize<>(this::createPdRemoteControl);

  /**
   * Wraps createPdLocalControl, which returns null for references without a local slot; the cell
   * then shows no graphic.
   */
  private final Memoize<ProcessDataEntityReference, Node> pdLocalNodes = new Memoize<>(this::createPdLocalControl);

  private final Memoize<VariableEntityReference, Node> varRemoteNodes = new Memoize<>(this::createVarRemoteControl);

  /**
   * Wraps createVarLocalControl, which chooses between a button control and a local control per
   * reference type.
   */
  private final Memoize<VariableEntityReference, Node> varLocalNodes = new Memoize<>(this::createVarLocalControl);

  /**
   * Collected on first get() from the readable variable leafs; varRefresh uses it for every
   * reload.
   */
  private final Lazy<Collection<VariableEntityReference>> varReadableEntityReferences = Lazy.create(this::collectReadableVariables);

  /**
   * The extractor makes the backing list report an update whenever a reference's local bytes
   * change, so the filter is re-evaluated and the filtered view follows edits live. The extractor
   * calls get() on the optional local slot, so every reference put into the source must have one.
   */
  private final FilteredList<ProcessDataEntityReference> pdWithNotEmptyLocalSlots =
      FXCollections.<ProcessDataEntityReference>observableArrayList(reference -> new Observable[] { reference.getLocalSlot().get().bytesProperty() }).filtered(ProcessDataEntityReference::isLocalSlotNotEmpty);

  /**
   * Same backing pattern, but re-filtered when a local slot's converter exception changes; it
   * receives the same source references as the list above.
   */
  private final FilteredList<ProcessDataEntityReference> pdWithLocalSlotsConverterExceptions =
      FXCollections.<ProcessDataEntityReference>observableArrayList(reference -> new Observable[] { reference.getLocalSlot().get().converterExceptionProperty() }).filtered(ProcessDataEntityReference::isLocalSlotConverterException);

  private final FilteredList<VariableEntityReference> varWithNotEmptyLocalSlots =
      FXCollections.<VariableEntityReference>observableArrayList(reference -> new Observable[] { reference.getLocalSlot().get().bytesProperty() }).filtered(VariableEntityReference::isLocalSlotNotEmpty);

  private final FilteredList<VariableEntityReference> varWithLocalSlotsConverterExceptions =
      FXCollections.<VariableEntityReference>observableArrayList(reference -> new Observable[] { reference.getLocalSlot().get().converterExceptionProperty() }).filtered(VariableEntityReference::isLocalSlotConverterException);

  /**
   * Private, so instances are created only by the nested Factory through an anonymous subclass;
   * both menus must be non-null.
   */
  private UserRoleMenuPane(final Factory factory, final boolean isBlockParameterSupport, final boolean isDataStorageSupport,
                           final MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> pdMenu,
                           final MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> varMenu) {
    super(factory);

    communicationAgent = factory.communicationAgent;
    processDataRemoteControlFactory = factory.processDataRemoteControlFactory;
    processDataLocalControlFactory = factory.processDataLocalControlFactory;
    variableRemoteControlFactory = factory.variableRemoteControlFactory;
    variableLocalControlFactory = factory.variableLocalControlFactory;
    variableButtonControlFactory = factory.variableButtonControlFactory;
    this.isBlockParameterSupport = isBlockParameterSupport;
    this.isDataStorageSupport = isDataStorageSupport;
    this.pdMenu = Objects.requireNonNull(pdMenu);
    this.varMenu = Objects.requireNonNull(varMenu);
  }

  @Override
  public CommunicationAgent getCommunicationAgent() {
    return communicationAgent;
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
    return isActiveProperty;
  }

  /**
   * Returns the process data active flag, the value bound into the process data local controls.
   */
  public boolean isPdActive() {
    return isPdActiveProperty.get();
  }

  public BooleanProperty isPdActiveProperty() {
    return isPdActiveProperty;
  }

  @Override
  protected void initialize(final ResourceBundle bundle) {
    // The parent must be a TitledPane, otherwise the cast fails; the variable menu title, if
    // present, becomes its header text.
    varMenu.getTitle().ifPresent(((TitledPane) parent)::setText);
    // Only process data leafs with a local slot enter the source, which satisfies the extractor's
    // get() on the local slot.
    pdWithNotEmptyLocalSlots.getSource().addAll(pdMenu.collectLeafs(ProcessDataEntityReference::isLocalSlotExist));
    // Copies the unfiltered source of the first list, not its filtered view, so both lists watch
    // the same references; this must run after the line above.
    pdWithLocalSlotsConverterExceptions.getSource().addAll(pdWithNotEmptyLocalSlots.getSource());
    varWithNotEmptyLocalSlots.getSource().addAll(varMenu.collectLeafs(VariableEntityReference.when(VariableEntityReference::isWritable)));
    varWithLocalSlotsConverterExceptions.getSource().addAll(varWithNotEmptyLocalSlots.getSource());

    // Only the first distinct condition variable of the process data menu is observed; any value
    // change rebuilds both process data sources on the FX thread.
    findPdConditionVariable().ifPresent(entity -> entity.valueProperty().addListener((observable, oldValue, newValue) -> {
      Platform.runLater(() -> {
        pdWithNotEmptyLocalSlots.getSource().setAll(pdMenu.collectLeafs(ProcessDataEntityReference::isLocalSlotExist));
        pdWithLocalSlotsConverterExceptions.getSource().setAll(pdWithNotEmptyLocalSlots.getSource());
      });
    }));
    // The extractor turns value changes of any condition variable into list update events, so the
    // listener below fires on every condition change, not just on add or remove.
    final ObservableList<VariableEntity> entities = FXCollections.observableArrayList(entity -> new Observable[] { entity.valueProperty() });
    entities.addAll(collectConditionVariables());
    // Re-collects the writable variable leafs after a condition change and refills both variable
    // sources, again deferred to the FX thread.
    entities.addListener((ListChangeListener<VariableEntity>) change -> Platform.runLater(() -> {
      varWithNotEmptyLocalSlots.getSource().setAll(varMenu.collectLeafs(VariableEntityReference.when(VariableEntityReference::isWritable)));
      varWithLocalSlotsConverterExceptions.getSource().setAll(varWithNotEmptyLocalSlots.getSource());
    }));
    pdView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    pdView.setRoot(pdMenu.accept(new TreeItemVisitor()));
    pdView.setRowFactory(this::getPdRow);

    pdParameterColumn.setReorderable(false);
    pdParameterColumn.setCellValueFactory(this::getPdCellName);
    pdParameterColumn.setCellFactory(this::createPdParameterCell);
    pdRemoteColumn.setReorderable(false);
    pdRemoteColumn.setCellValueFactory(this::getPdCellValue);
    pdRemoteColumn.setCellFactory(this::createPdRemoteCell);
    pdLocalColumn.setReorderable(false);
    pdLocalColumn.setCellValueFactory(this::getPdCellValue);
    pdLocalColumn.setCellFactory(this::createPdLocalCell);

    // When no process data leaf has a local slot, the local column is hidden and the split pane
    // dividers are moved to new positions.
    if (pdMenu.collectLeafs(ProcessDataEntityReference::isLocalSlotExist, false).isEmpty()) {
      pdLocalColumn.setVisible(false);
      ((SplitPane) ((TitledPane) parent).getContent()).setDividerPositions(0.2333, 0.6167);
    }

    var1View.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    // Both variable views are built from the same varMenu; each visitor call receives different
    // localized titles from the resource bundle.
    var1View.setRoot(varMenu.accept(new TreeItemVisitor(), getString("iodd11.menu.parameter")));
    var1View.setRowFactory(this::getVarRow);

    var1ParameterColumn.setReorderable(false);
    var1ParameterColumn.setCellValueFactory(this::getVarCellName);
    var1ParameterColumn.setCellFactory(this::createVarParameterCell);
    var1RemoteColumn.setReorderable(false);
    var1RemoteColumn.setCellValueFactory(this::getVarCellValue);
    var1RemoteColumn.setCellFactory(this::createVarRemoteCell);
    var1LocalColumn.setReorderable(false);
    var1LocalColumn.setCellValueFactory(this::getVarCellValue);
    var1LocalColumn.setCellFactory(this::createVarLocalCell);

    var2View.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    var2View.setRoot(varMenu.accept(new TreeItemVisitor(), getString("iodd11.menu.identification"), getString("iodd11.menu.observation"), getString("iodd11.menu.diagnosis")));
    var2View.setRowFactory(this::getVarRow);

    var2ParameterColumn.setReorderable(false);
    var2ParameterColumn.setCellValueFactory(this::getVarCellName);
    var2ParameterColumn.setCellFactory(this::createVarParameterCell);
    var2RemoteColumn.setReorderable(false);
    var2RemoteColumn.setCellValueFactory(this::getVarCellValue);
    var2RemoteColumn.setCellFactory(this::createVarRemoteCell);
    var2LocalColumn.setReorderable(false);
    var2LocalColumn.setCellValueFactory(this::getVarCellValue);
    var2LocalColumn.setCellFactory(this::createVarLocalCell);

    // A view that loses focus drops its selection, so at most the focused table shows selected
    // rows.
    pdView.focusedProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue) {
        return;
      }
      pdView.getSelectionModel().clearSelection();
    });
    var1View.focusedProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue) {
        return;
      }
      var1View.getSelectionModel().clearSelection();
    });
    var2View.focusedProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue) {
        return;
      }
      var2View.getSelectionModel().clearSelection();
    });

    // Deferred so the clears run after the current layout pass, leaving the views unselected when
    // first shown.
    Platform.runLater(() -> pdView.getSelectionModel().clearSelection());
    Platform.runLater(() -> var1View.getSelectionModel().clearSelection());
    Platform.runLater(() -> var2View.getSelectionModel().clearSelection());
  }

  /**
   * Row factory for the process data table; besides the row it wires a context menu whose items
   * act on the row's current tree item.
   */
  private TreeTableRow<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>> getPdRow(final TreeTableView<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>> tree) {
    final TreeTableRow<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>> row = new TreeTableRow<>();

    // A press on a filler row that has no tree item clears the selection; presses on real rows
    // keep default handling.
    row.setOnMousePressed(event -> {
      if (Objects.nonNull(row.getTreeItem())) {
        return;
      }
      pdView.getSelectionModel().clearSelection();
    });

    final MenuItem expandMenuItem = new MenuItem(getString("gui.menu.pane.expand"));
    final MenuItem collapseMenuItem = new MenuItem(getString("gui.menu.pane.collapse"));
    final MenuItem expandAllMenuItem = new MenuItem(getString("gui.menu.pane.expandall"));
    final MenuItem collapseAllMenuItem = new MenuItem(getString("gui.menu.pane.collapseall"));

    // Expand is disabled for leafs and already expanded items, collapse for leafs and collapsed
    // items, re-evaluated as the row is reused for other items.
    expandMenuItem.disableProperty().bind(Observables.convert(row.treeItemProperty(), treeItem -> treeItem.isLeaf() || treeItem.isExpanded(), true));
    collapseMenuItem.disableProperty().bind(Observables.convert(row.treeItemProperty(), treeItem -> treeItem.isLeaf() || !treeItem.isExpanded(), true));
    expandMenuItem.setOnAction(event -> row.getTreeItem().setExpanded(true));
    collapseMenuItem.setOnAction(event -> row.getTreeItem().setExpanded(false));
    expandAllMenuItem.disableProperty().bind(row.treeItemProperty().isNull());
    collapseAllMenuItem.disableProperty().bind(row.treeItemProperty().isNull());
    // Starts at the parent of the row's item and skips that parent, so the row's item, its
    // siblings and all their non-leaf descendants are expanded. Example: parent P with branches A
    // and C, where C has branch D, yields P, A, C, D; after skip(1) the items A, C and D are
    // expanded.
    expandAllMenuItem.setOnAction(event -> flatten(row.getTreeItem().getParent(), treeItem -> !treeItem.isLeaf()).skip(1).forEach(treeItem -> treeItem.setExpanded(true)));
    collapseAllMenuItem.setOnAction(event -> flatten(row.getTreeItem().getParent(), treeItem -> !treeItem.isLeaf()).skip(1).forEach(treeItem -> treeItem.setExpanded(false)));

    row.setContextMenu(new ContextMenu(expandMenuItem, collapseMenuItem, new SeparatorMenuItem(), expandAllMenuItem, collapseAllMenuItem));

    return row;
  }

  /**
   * Non-leaf nodes without a title show "-". Only the leaf function reads the process data
   * description; other nodes get Optional.empty(), so they get no tooltip.
   */
  private ObservableValue<Pair<String, Optional<String>>> getPdCellName(final TreeTableColumn.CellDataFeatures<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, Pair<String, Optional<String>>> features) {
    final String title = features.getValue().getValue().getTitle().orElse("-");
    final Optional<String> description =
        features.getValue().getValue().accept(MenuNode.Visitor.from(Optional.empty(), leaf -> leaf.getEntity().getProcessDataDescription()));
    return new SimpleObjectProperty<>(new Pair<>(title, description));
  }

  private ObservableValue<ProcessDataEntityReference> getPdCellValue(final TreeTableColumn.CellDataFeatures<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> features) {
    // Leafs yield their reference, other nodes null; the remote and local cells treat null as
    // "show nothing".
    return new SimpleObjectProperty<>(features.getValue().getValue().accept(MenuNode.Visitor.from(null, MenuLeaf::getEntity)));
  }

  /**
   * Same as getPdRow, but the menu adds a reload item. A press on an empty row clears the
   * selection of both variable views, since this row factory serves both.
   */
  private TreeTableRow<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> getVarRow(final TreeTableView<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> tree) {
    final TreeTableRow<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>> row = new TreeTableRow<>();

    row.setOnMousePressed(event -> {
      if (Objects.nonNull(row.getTreeItem())) {
        return;
      }
      var1View.getSelectionModel().clearSelection();
      var2View.getSelectionModel().clearSelection();
    });

    final MenuItem reloadMenuItem = new MenuItem(getString("gui.menu.pane.reload"), getIconLabel("\uf01e"));
    final MenuItem expandMenuItem = new MenuItem(getString("gui.menu.pane.expand"));
    final MenuItem collapseMenuItem = new MenuItem(getString("gui.menu.pane.collapse"));
    final MenuItem expandAllMenuItem = new MenuItem(getString("gui.menu.pane.expandall"));
    final MenuItem collapseAllMenuItem = new MenuItem(getString("gui.menu.pane.collapseall"));

    reloadMenuItem.setOnAction(event -> varRefresh());
    // Reload is only enabled while the pane is active; varRefresh re-checks the same flag.
    reloadMenuItem.disableProperty().bind(isActiveProperty.not());
    expandMenuItem.setOnAction(event -> row.getTreeItem().setExpanded(true));
    collapseMenuItem.setOnAction(event -> row.getTreeItem().setExpanded(false));
    expandMenuItem.disableProperty().bind(Observables.convert(row.treeItemProperty(), treeItem -> treeItem.isLeaf() || treeItem.isExpanded(), true));
    collapseMenuItem.disableProperty().bind(Observables.convert(row.treeItemProperty(), treeItem -> treeItem.isLeaf() || !treeItem.isExpanded(), true));
    expandAllMenuItem.setOnAction(event -> flatten(row.getTreeItem().getParent(), treeItem -> !treeItem.isLeaf()).skip(1).forEach(treeItem -> treeItem.setExpanded(true)));
    collapseAllMenuItem.setOnAction(event -> flatten(row.getTreeItem().getParent(), treeItem -> !treeItem.isLeaf()).skip(1).forEach(treeItem -> treeItem.setExpanded(false)));
    expandAllMenuItem.disableProperty().bind(row.treeItemProperty().isNull());
    collapseAllMenuItem.disableProperty().bind(row.treeItemProperty().isNull());

    row.setContextMenu(new ContextMenu(reloadMenuItem, new SeparatorMenuItem(), expandMenuItem, collapseMenuItem, new SeparatorMenuItem(), expandAllMenuItem, collapseAllMenuItem));

    return row;
  }

  private ObservableValue<Pair<String, Optional<String>>> getVarCellName(final TreeTableColumn.CellDataFeatures<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, Pair<String, Optional<String>>> features) {
    final String title = features.getValue().getValue().getTitle().orElse("-");
    final Optional<String> description =
        features.getValue().getValue().accept(MenuNode.Visitor.from(Optional.empty(), leaf -> leaf.getEntity().getDescription()));
    return new SimpleObjectProperty<>(new Pair<>(title, description));
  }

  private ObservableValue<VariableEntityReference> getVarCellValue(final TreeTableColumn.CellDataFeatures<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> features) {
    return new SimpleObjectProperty<>(features.getValue().getValue().accept(MenuNode.Visitor.from(null, MenuLeaf::getEntity)));
  }

  private TreeTableCell<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, Pair<String, Optional<String>>> createPdParameterCell(final TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, Pair<String, Optional<String>>> column) {
    return new TreeTableCell<>() {
      @Override
      protected void updateItem(final Pair<String, Optional<String>> pair, final boolean empty) {
        super.updateItem(pair, empty);

        // The text is unbound before being cleared because setting a bound JavaFX property throws;
        // a reused cell may still be bound to a previous pair.
        if (Objects.isNull(pair)) {
          textProperty().unbind();
          setText(null);
          setTooltip(null);
          return;
        }
        // The text follows the row's selection state via Observables.selectable, which gets the
        // pair and the two given separator strings; the description also becomes the tooltip.
        textProperty().bind(Observables.selectable(getTableRow().selectedProperty(), pair, " \u00bb", "\n  "));
        setTooltip(pair.getValue().map(Tooltip::new).orElse(null));
      }
    };
  }

  private TreeTableCell<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> createPdRemoteCell(final TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> column) {
    return new TreeTableCell<>() {
      @Override
      public void updateItem(final ProcessDataEntityReference reference, final boolean empty) {
        super.updateItem(reference, empty);
        // The graphic is reset first so a reused cell never keeps the control of the row it showed
        // before.
        setGraphic(null);

        if (Objects.isNull(reference)) {
          return;
        }
        // Null for non-leaf rows is handled above; null here means the reference has no control of
        // this kind.
        final Node control = pdRemoteNodes.apply(reference);

        if (Objects.isNull(control)) {
          return;
        }
        ((Selectable) control.getUserData()).isSelectedProperty().bind(getTableRow().selectedProperty());
        setGraphic(control);
      }
    };
  }

  private TreeTableCell<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> createPdLocalCell(final TreeTableColumn<MenuNode<Pair<VariableEntity, String>, ProcessDataEntityReference>, ProcessDataEntityReference> column) {
    return new TreeTableCell<>() {
      @Override
      public void updateItem(final ProcessDataEntityReference reference, final boolean empty) {
        super.updateItem(reference, empty);
        setGraphic(null);

        if (Objects.isNull(reference)) {
          return;
        }
        // Null is returned for references without a local slot, leaving the local column cell
        // blank.
        final Node control = pdLocalNodes.apply(reference);

        if (Objects.isNull(control)) {
          return;
        }
        ((Selectable) control.getUserData()).isSelectedProperty().bind(getTableRow().selectedProperty());
        setGraphic(control);
      }
    };
  }

  private TreeTableCell<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, Pair<String, Optional<String>>> createVarParameterCell(final TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, Pair<String, Optional<String>>> column) {
    return new TreeTableCell<>() {
      @Override
      protected void updateItem(final Pair<String, Optional<String>> pair, final boolean empty) {
        super.updateItem(pair, empty);

        if (Objects.isNull(pair)) {
          textProperty().unbind();
          setText(null);
          setTooltip(null);
          return;
        }
        textProperty().bind(Observables.selectable(getTableRow().selectedProperty(), pair, " \u00bb", "\n  "));
        setTooltip(pair.getValue().map(Tooltip::new).orElse(null));
      }
    };
  }

  private TreeTableCell<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> createVarRemoteCell(final TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> column) {
    return new TreeTableCell<>() {
      @Override
      public void updateItem(final VariableEntityReference reference, final boolean empty) {
        super.updateItem(reference, empty);
        setGraphic(null);

        if (Objects.isNull(reference)) {
          return;
        }
        // Non-readable variables yield null from createVarRemoteControl, so their remote cell
        // stays empty.
        final Node control = varRemoteNodes.apply(reference);

        if (Objects.isNull(control)) {
          return;
        }
        ((Selectable) control.getUserData()).isSelectedProperty().bind(getTableRow().selectedProperty());
        setGraphic(control);
      }
    };
  }

  private TreeTableCell<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> createVarLocalCell(final TreeTableColumn<MenuNode<Pair<VariableEntity, String>, VariableEntityReference>, VariableEntityReference> column) {
    return new TreeTableCell<>() {
      @Override
      public void updateItem(final VariableEntityReference reference, final boolean empty) {
        super.updateItem(reference, empty);
        setGraphic(null);

        if (Objects.isNull(reference)) {
          return;
        }
        final Node control = varLocalNodes.apply(reference);

        if (Objects.isNull(control)) {
          return;
        }
        ((Selectable) control.getUserData()).isSelectedProperty().bind(getTableRow().selectedProperty());
        setGraphic(control);
      }
    };
  }

  private Optional<VariableEntity> findPdConditionVariable() {
    // Takes the variable of each condition payload, removes duplicates and keeps only the first,
    // so a second distinct condition variable is not observed.
    return pdMenu.collectConditions().stream().map(MenuNode.Condition::getPayload).map(Pair::getKey).distinct().findFirst();
  }

  /**
   * Returns every distinct condition variable of the variable menu, which initialize puts into a
   * list with a value extractor.
   */
  private Collection<VariableEntity> collectConditionVariables() {
    return varMenu.collectConditions().stream().map(MenuNode.Condition::getPayload).map(Pair::getKey)
        .distinct().collect(Collectors.toList());
  }

  private Collection<VariableEntityReference> collectReadableVariables() {
    // Only readable variable leafs are collected; varRefresh marks and re-reads exactly these.
    return varMenu.collectLeafs(VariableEntityReference.when(VariableEntityReference::isReadable), false);
  }

  private Node createPdRemoteControl(final ProcessDataEntityReference reference) {
    return processDataRemoteControlFactory.createInstance(reference).load();
  }

  private Node createPdLocalControl(final ProcessDataEntityReference reference) {
    // Without a local slot there is nothing to edit, so no control is created.
    if (!reference.isLocalSlotExist()) {
      return null;
    }
    // The control receives pdEraseAll and pdSetAll as its bulk callbacks. Its state bindings come
    // from the two process data filtered lists: "any not modified" is true while no local slot is
    // non-empty, and the second binding becomes true once two or more are non-empty.
    final ProcessDataLocalControl control = processDataLocalControlFactory.createInstance(reference, this::pdEraseAll, this::pdSetAll);
    control.isActiveProperty().bind(isPdActiveProperty());
    control.isAnyNotModifiedProperty().bind(Bindings.isEmpty(pdWithNotEmptyLocalSlots));
    control.isMoreThanTwoModifiedProperty().bind(Bindings.size(pdWithNotEmptyLocalSlots).greaterThanOrEqualTo(2));
    control.isAnyConverterExceptionProperty().bind(Bindings.isNotEmpty(pdWithLocalSlotsConverterExceptions));
    return control.load();
  }

  private Node createVarRemoteControl(final VariableEntityReference reference) {
    // Only readable variables get a remote control; the control also gets the pane's ISDU
    // exception lookup for error display.
    if (!reference.isReadable()) {
      return null;
    }
    final VariableRemoteControl control = variableRemoteControlFactory.createInstance(reference, this::lookupIsduException);
    control.isActiveProperty().bind(isActiveProperty());
    return control.load();
  }

  private Node createVarLocalControl(final VariableEntityReference reference) {
    if (!reference.isLocalSlotExist()) {
      return null;
    }
    // The visitor selects the control type: ButtonVariableEntityReference gets a
    // VariableButtonControl, any other reference a VariableLocalControl. Either one is loaded into
    // its node at the end.
    return reference.accept(new VariableEntityReference.Visitor<AbstractComponent>() {
      @Override
      public AbstractComponent visit(final VariableEntityReference reference) {
        // The local control gets the block parameter and data storage flags, the two variable bulk
        // callbacks and the ISDU lookup. Its bulk-state bindings come from the two variable
        // filtered lists.
        final VariableLocalControl control = variableLocalControlFactory.createInstance(reference,
            isBlockParameterSupport, isDataStorageSupport, UserRoleMenuPane.this::varEraseAll, UserRoleMenuPane.this::varWriteAll, UserRoleMenuPane.this::lookupIsduException);
        control.isActiveProperty().bind(isActiveProperty());
        control.isMoreThanTwoModifiedProperty().bind(Bindings.size(varWithNotEmptyLocalSlots).greaterThanOrEqualTo(2));
        control.isAnyConverterExceptionProperty().bind(Bindings.isNotEmpty(varWithLocalSlotsConverterExceptions));
        return control;
      }

      @Override
      public AbstractComponent visit(final ButtonVariableEntityReference reference) {
        // Button controls receive only the data storage flag and the lookup, and no bulk-state
        // bindings.
        final VariableButtonControl control = variableButtonControlFactory.createInstance(reference, isDataStorageSupport, UserRoleMenuPane.this::lookupIsduException);
        control.isActiveProperty().bind(isActiveProperty());
        return control;
      }
    }).load();
  }

  /**
   * Recursive pre-order walk: the given item comes first, then only the children passing the
   * predicate, each with its own passing descendants.
   */
  private <T> Stream<TreeItem<T>> flatten(final TreeItem<T> treeItem, final Predicate<? super TreeItem<T>> predicate) {
    return Stream.concat(Stream.of(treeItem), treeItem.getChildren().stream().filter(predicate).flatMap(item -> flatten(item, predicate)));
  }

  private void pdEraseAll() {
    // The matches are copied with toList() before clearing because each clear changes the bytes,
    // which makes the filtered list drop that element while it is being streamed.
    pdWithNotEmptyLocalSlots.stream().map(ProcessDataEntityReference::getLocalSlot).map(Optional::get).toList().forEach(ValueSlot::clear);
  }

  private void pdSetAll() {
    // The filtered view is copied first since clearing slots below shrinks it. References are
    // grouped by their process data root so each root is sent once.
    for (final Map.Entry<ProcessDataEntity, List<ProcessDataEntityReference>> entry : new ArrayList<>(pdWithNotEmptyLocalSlots)
        .stream().collect(Collectors.groupingBy(ProcessDataEntity.Mixin::getProcessDataRoot)).entrySet()) {
      // Works on a copy of the root's data item, so the shared item is not changed by the merge.
      // Example: two references at subindexes 1 and 3 of one root set both parts in one copy and
      // lead to one setProcessDataAsync call.
      final DataItem processData = entry.getKey().getDataItem().takeCopy();

      for (final ProcessDataEntityReference reference : entry.getValue()) {
        final ValueSlot localSlot = reference.getLocalSlot().get();

        processData.setBytes(reference.getSubindex(), localSlot.getBytes());
        // The local slot is cleared immediately after its bytes are merged, before the
        // asynchronous send has any result.
        localSlot.clear();
      }
      setProcessDataAsync(processData.getCompositeBytes());
    }
  }

  private void varRefresh() {
    if (isNotActive()) {
      // normally not reached since the reload menu item is disabled while inactive
      return;
    }
    // Each readable reference is first marked irrelevant, then its ISDU index is queued for
    // reading once. Duplicates are removed, so references with indexes 20, 20 and 21 queue [20,
    // 21].
    varReadableEntityReferences.get().forEach(DataItem.Mixin::irrelevant);
    addIndexesToReadOnce(varReadableEntityReferences.get().stream().mapToInt(VariableEntity.Mixin::getVariableIsduIndex).distinct().toArray());
  }

  private void varEraseAll() {
    varWithNotEmptyLocalSlots.stream().map(VariableEntityReference::getLocalSlot).map(Optional::get).toList().forEach(ValueSlot::clear);
  }

  private void varWriteAll() {
    // A snapshot of the filtered view, so later slot changes cannot alter which references are
    // written or answered.
    final List<VariableEntityReference> references = new ArrayList<>(varWithNotEmptyLocalSlots);
    // References sharing a variable root are merged into one composite byte array per root, built
    // on a copy of the root's data item with each reference's local bytes at its subindex.
    final Map<VariableEntity, List<VariableEntityReference>> groups = references.stream().collect(Collectors.groupingBy(VariableEntity.Mixin::getVariableRoot));
    final Map<VariableEntity, byte[]> variables = new HashMap<>(groups.size());

    for (final Map.Entry<VariableEntity, List<VariableEntityReference>> entry : groups.entrySet()) {
      final DataItem data = entry.getKey().getDataItem().takeCopy();

      for (final VariableEntityReference reference : entry.getValue()) {
        data.setBytes(reference.getVariableIsduSubindex(), reference.getLocalSlot().get().getBytes());
      }
      variables.put(entry.getKey(), data.getCompositeBytes());
    }

    // In this branch nothing is sent; each reference's local bytes are handed to its remote slot
    // as irrelevant bytes and its local value is reset to the empty string.
    if (isNotActive()) {
      // not reached since button control disabled while in-active from parent
      for (final Map.Entry<VariableEntity, byte[]> entry : variables.entrySet()) {
        for (final VariableEntityReference reference : groups.get(entry.getKey())) {
          reference.getRemoteSlot().setIrrelevantBytes(reference.getLocalSlot().get().getBytes());
          reference.getLocalSlot().get().setValue("");
        }
      }
      return;
    }

    // Without block parameter support, one single-parameter write is sent per root. Each callback
    // is given only that root's references, and their old ISDU exceptions are cleared just before
    // the write.
    if (!isBlockParameterSupport) {
      for (final Map.Entry<VariableEntity, byte[]> entry : variables.entrySet()) {
        for (final VariableEntityReference reference : groups.get(entry.getKey())) {
          reference.getLocalSlot().get().clearIsduException();
        }
        writeSingleParameterAsync(entry.getKey().getIsduIndex(), entry.getValue(), isDataStorageSupport,
            (integer, exception) -> varWriteAllResponse(integer, exception, groups.get(entry.getKey())));
      }
    } else {
      // With block support, all roots go into one list of (ISDU index, bytes) pairs and one block
      // write. All references are cleared beforehand and all are passed to the callback, which
      // sorts them out by index.
      final Iterable<Pair<Integer, byte[]>> variableIsduIndexedParameters = variables.entrySet().stream().map(entry -> new Pair<>(entry.getKey().getIsduIndex(), entry.getValue())).collect(Collectors.toList());

      for (final VariableEntityReference reference : references) {
        reference.getLocalSlot().get().clearIsduException();
      }
      writeBlockParametersAsync(variableIsduIndexedParameters, isDataStorageSupport,
          (integer, exception) -> varWriteAllResponse(integer, exception, references));
    }
  }

  private void varWriteAllResponse(final int variableIsduIndex, final IsduException exception, final Iterable<VariableEntityReference> references) {
    // Example: a response for index 40 over references with indexes 40 and 41 updates only the
    // first. On success its local value is reset to the empty string; otherwise the exception is
    // stored in its local slot.
    for (final VariableEntityReference reference : references) {
      // -1 applies the response to all references
      if (variableIsduIndex != -1 && !Objects.equals(variableIsduIndex, reference.getVariableIsduIndex())) {
        continue;
      }
      final ValueSlot localSlot = reference.getLocalSlot().get();

      if (Objects.isNull(exception)) {
        localSlot.setValue("");
      } else {
        localSlot.setIsduException(exception);
      }
    }
  }

  /**
   * Factory base class to create {@link UserRoleMenuPane} instances.
   *
   */
  public static class Factory extends AbstractFactory {

    /**
     * Injected here and handed to each pane through the constructor.
     */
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
     * Creates a new instance by the given options and component definitions.
     *
     * @param isBlockParameterSupport the flag whether component support block parameterization
     * @param isDataStorageSupport    the flag whether component support data storage
     * @param pdMenu                  the process data dataset menu
     * @param varMenu                 the variable dataset menu
     * @param lookupIsduException     the exception message lookup function
     * @return the new user role menu pane
     */
    public UserRoleMenuPane createInstance(final boolean isBlockParameterSupport, final boolean isDataStorageSupport,
                                           final MenuContainer<Pair<VariableEntity, String>, ProcessDataEntityReference> pdMenu,
                                           final MenuContainer<Pair<VariableEntity, String>, VariableEntityReference> varMenu,
                                           final Function<? super IsduException, Pair<String, Optional<String>>> lookupIsduException) {
      // Returns an anonymous subclass that implements lookupIsduException by delegating to the
      // given function, which is how the abstract pane gets its only missing method.
      return new UserRoleMenuPane(this, isBlockParameterSupport, isDataStorageSupport, pdMenu, varMenu) {
        @Override
        public Pair<String, Optional<String>> lookupIsduException(final IsduException exception) {
          return lookupIsduException.apply(exception);
        }
      };
    }
  }
}
