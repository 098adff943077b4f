// Stand-in for net.minecraftforge.event.AddPackFindersEvent (Forge), not the real code.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the MOD bus so mods add their pack sources for one kind of pack. */
public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final List<RepositorySource> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.add(source);
    }

    /** Every pack the added sources find, in the order found (host entry point of the client load). */
    public List<Pack> packs() {
        List<Pack> packs = new ArrayList<>();
        for (RepositorySource source : sources) {
            source.loadPacks(p -> {
                if (p != null) packs.add(p);
            });
        }
        return packs;
    }
}
