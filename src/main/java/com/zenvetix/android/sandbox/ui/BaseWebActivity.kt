/*
 * Base activity that inflates its layout through the supplied vbInflater and runs the subclass
 * setup hooks in a fixed order. The binding is created lazily on first access, and that first
 * access happens in onCreate when setContentView reads binding.root.
 */
package com.zenvetix.android.sandbox.ui

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.AndroidViewModel

/**
 * vbInflater：视图绑定,例如：`LayoutInflater::inflate`
 */
abstract class BaseWebActivity<VB : ViewDataBinding, VM : AndroidViewModel>(open val vbInflater: (LayoutInflater) -> VB) :
    AppCompatActivity() {

    // 存放视图绑定的属性，首次访问时通过vbInflater延迟初始化
    private val _binding: VB by lazy { vbInflater(layoutInflater) }

    /**
     * 获取binding对象
     *
     * @return return
     */
    val binding: VB
        get() = _binding


    /**
     * 初始化viewModel
     */
    abstract fun initViewModel()

    /**
     * 初始化View,多为View的控制事件等操作
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //通过Activity的setContentView(int id)方法来把UI布局设置给Activity，而采用Android Data Binding则通过
        // setContentView(binding.root)方法把UI布局设置给Activity，这个root属性就是该布局的根View
        setContentView(binding.root)
        // initViewModel runs before initView and initData, so both later hooks can rely on the
        // view model. All three run after setContentView, so the bound views already exist.
        initViewModel()
        initView()
        initData()
    }

}
