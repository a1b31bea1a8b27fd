/*
 * An empty interface with no methods, implemented by WallpaperRepositoryImpl.
 */
package com.privolor.livewallpaper.theme.repository;

public interface WallpaperRepository {

}
