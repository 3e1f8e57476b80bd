package com.welrovan.auto.wallpaper.sources;

/** Ends a refresh that the wallpaper change did not end within its 5 s. */
final class ChooseSourceFragment$10 implements Runnable {
    final ChooseSourceFragment fragment;

    ChooseSourceFragment$10(ChooseSourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new ChooseSourceFragment$7(fragment).run();
    }
}
