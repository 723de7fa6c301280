// Stand-in for AE2's igtooltip TooltipProvider: an add-on's in-world tooltip registrations (found by ServiceLoader).
package appeng.api.integrations.igtooltip;

public interface TooltipProvider {
    default void registerBlockEntityBaseClasses(BaseClassRegistration registration) {
    }

    default void registerCommon(CommonRegistration registration) {
    }

    default void registerClient(ClientRegistration registration) {
    }
}
