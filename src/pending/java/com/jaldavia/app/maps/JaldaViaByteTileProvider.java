package com.jaldavia.app.maps;

public class JaldaViaByteTileProvider extends JaldaViaTileProvider {
    @Override
    public void a() {

    }

    /**
     * Built with a null tile source and modules. Its a() does nothing.
     */
    protected JaldaViaByteTileProvider() {
        super(null, null);
    }
}
