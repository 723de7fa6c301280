// Stand-in for FML's IModBusEvent: marks events posted on a mod's bus (the bus here does not check it).
package net.neoforged.fml.event;

public interface IModBusEvent {
}
