// Stand-in for top.theillusivec4.curios.api.type.capability.ICurioItem (Curios), not the real code.
package top.theillusivec4.curios.api.type.capability;

/** Marks an item that can be worn in a curio slot. */
public interface ICurioItem {
}
