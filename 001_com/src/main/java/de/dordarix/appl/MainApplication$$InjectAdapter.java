/*
 * Builds MainApplication instances and fills their injected fields for the Dagger 1 object graph.
 * The linker first calls attach, which looks up one binding per field by its string key, plus a
 * members-only binding for the JavaFX Application superclass. getDependencies then reports those
 * bindings so the graph can check them. get and injectMembers may run only after attach, because
 * every field binding stays null until attach sets it.
 */
package de.dordarix.appl;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.dordarix.appl.agent.CommunicationAgent;
import de.dordarix.appl.component.MainLayoutPanel;
import de.dordarix.appl.custom.CustomVariant;

import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Application;

import javax.inject.Provider;

/**
 * Dagger binding that creates instances of the class MainApplication and injects its @Inject fields.
 */
public final class MainApplication$$InjectAdapter extends Binding<de.dordarix.appl.MainApplication> {
  private Binding<ResourceBundle> resources;
  private Binding<Path> settingsPath;
  private Binding<Path> errorsPath;
  private Binding<CustomVariant> variant;
  private Binding<CommunicationAgent> communicationAgent;
  private Binding<Provider<MainLayoutPanel>> mainLayoutPanelProvider;
  private Binding<Application> supertype;

  public MainApplication$$InjectAdapter() {
    // The provide key and the members key both name MainApplication. The false flag marks the
    // binding as not singleton, so each get call builds a fresh instance.
    super("de.dordarix.appl.MainApplication", "members/de.dordarix.appl.MainApplication", false, de.dordarix.appl.MainApplication.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    resources = (Binding<ResourceBundle>) linker.requestBinding("java.util.ResourceBundle", de.dordarix.appl.MainApplication.class, getClass().getClassLoader());
    // A qualified key puts the @Named annotation before the type. This string must match the
    // @Named("path.settings") provider in MainModule exactly, or linking fails.
    settingsPath = (Binding<Path>) linker.requestBinding("@javax.inject.Named(\"path.settings\")/java.nio.file.Path", de.dordarix.appl.MainApplication.class, getClass().getClassLoader());
    errorsPath = (Binding<Path>) linker.requestBinding("@javax.inject.Named(\"path.errors\")/java.nio.file.Path", de.dordarix.appl.MainApplication.class, getClass().getClassLoader());
    variant = (Binding<CustomVariant>) linker.requestBinding("@javax.inject.Named(\"custom.variant\")/de.dordarix.appl.custom.CustomVariant", de.dordarix.appl.MainApplication.class, getClass().getClassLoader());
    communicationAgent = (Binding<CommunicationAgent>) linker.requestBinding("de.dordarix.appl.agent.CommunicationAgent", de.dordarix.appl.MainApplication.class, getClass().getClassLoader());
    mainLayoutPanelProvider = (Binding<Provider<MainLayoutPanel>>) linker.requestBinding("javax.inject.Provider<de.dordarix.appl.component.MainLayoutPanel>", de.dordarix.appl.MainApplication.class, getClass().getClassLoader());
    // The members/ prefix requests only member injection for Application. The two trailing flags
    // let that type have no injectable members and treat it as library code.
    supertype = (Binding<Application>) linker.requestBinding("members/javafx.application.Application", de.dordarix.appl.MainApplication.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependencies) {
    // All seven bindings go into the second set, the superclass binding included. The first set
    // stays untouched.
    dependencies.add(resources);
    dependencies.add(settingsPath);
    dependencies.add(errorsPath);
    dependencies.add(variant);
    dependencies.add(communicationAgent);
    dependencies.add(mainLayoutPanelProvider);
    dependencies.add(supertype);
  }

  @Override
  public de.dordarix.appl.MainApplication get() {
    de.dordarix.appl.MainApplication result = new de.dordarix.appl.MainApplication();
    // The fields are filled only after the no-argument constructor has returned.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(de.dordarix.appl.MainApplication object) {
    object.resources = resources.get();
    object.settingsPath = settingsPath.get();
    object.errorsPath = errorsPath.get();
    object.variant = variant.get();
    object.communicationAgent = communicationAgent.get();
    // The panel field receives a Provider rather than a panel, so panels are built only when the
    // application calls get on it.
    object.mainLayoutPanelProvider = mainLayoutPanelProvider.get();
    // The superclass members binding runs after this class's own fields are assigned.
    supertype.injectMembers(object);
  }

}
