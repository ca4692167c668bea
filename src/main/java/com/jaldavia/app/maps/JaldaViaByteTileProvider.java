package com.jaldavia.app.maps;

public class JaldaViaByteTileProvider extends JaldaViaTileProvider {
    @Override
    public void clearTileCache() {

    }

    /**
     * Built with a null tile source and modules. Its clearTileCache() does nothing.
     */
    protected JaldaViaByteTileProvider() {
        super(null, null);
    }
}
